#!/usr/bin/env bash
# Links the app's resources with every library's through Debian's aapt (no Android Gradle plugin
# here): unpacks each AAR that maven-dependency-plugin copied, rewrites the few res XML forms that
# aapt v1 refuses, unpacks the libraries' classes into target/classes, writes R for the app and for
# the library packages whose classes use their own R, and writes Robolectric's resource config.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
out=target/aar-unpacked
rm -rf "$out" target/generated-sources/r && mkdir -p "$out" target/classes target/generated-sources/r target/test-classes/com/android/tools target/assets
res_args=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$out/$name"
  [ -f "$out/$name/classes.jar" ] && unzip -qo "$out/$name/classes.jar" -d target/classes
  for jar in "$out/$name"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d target/classes; done
  if [ -d "$out/$name/res" ] && [ -n "$(ls -A "$out/$name/res")" ]; then
    find "$out/$name/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$out/$name/res")
  fi
done
# Library packages whose R the classes read
used=$(grep -rhoaE '[A-Za-z0-9_/]+/R\$' target/classes | sort -u | sed 's#/R\$##; s#/#.#g')
packages=$(for m in "$out"/*/AndroidManifest.xml; do sed -nE 's/.*package="([^"]+)".*/\1/p' "$m" | head -1; done |
  sort -u | grep -Fxf <(echo "$used") | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$packages" -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_merged_assets=$base/target/assets
android_custom_package=com.zennotec.socialstatus.downloader
CONF
