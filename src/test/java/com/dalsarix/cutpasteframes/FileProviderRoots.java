package com.dalsarix.cutpasteframes;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the folders of the first Application it served in a static cache, while each
 * test has its own cache folder: tests of the camera capture clear it before and after they run.
 */
final class FileProviderRoots {

    static void forget() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
