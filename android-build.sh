#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (target/aars.txt, target/test-aars.txt) into the class folders,
# then compiles the app's and the libraries' resources with Debian's aapt into R.java and
# target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res_args=(); packages=()
unpack() { # $1 list of AAR paths, $2 class folder
  local list; list=$(tr ':' '\n' < "$1")
  for aar in $list; do
    [ -f "$aar" ] || continue
    local dir=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      unzip -qo "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
      for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'; done
      # aapt v1 does not know AAPT2's <id name=""/> shorthand nor the API 31 android:lStar attribute
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
          -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
      fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack $T/aars.txt $T/classes
unpack $T/test-aars.txt $T/test-classes

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" --min-sdk-version 21 --target-sdk-version 35 \
  -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
