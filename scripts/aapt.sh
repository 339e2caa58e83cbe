#!/usr/bin/env bash
# Puts each AAR's classes on the class path and builds the resource apk and R.java with aapt
# (the app's res plus every AAR's res), then tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
rm -rf $t/aar-res
res=()
pkgs=()
for a in $t/aar/*.aar $t/test-aar/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  out=$t/classes
  case "$d" in $t/test-aar/*) out=$t/test-classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  if [ $out = $t/classes ] && [ -d "$d/res" ]; then
    copy=$t/aar-res/$(basename "$d")
    mkdir -p $t/aar-res
    cp -r "$d/res" "$copy"
    # aapt 1 does not know the <id name="x"/> tag
    find "$copy" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$copy")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt 1 knows the foreground service types of Android 10 only
mkdir -p $t/manifest
sed 's/ android:foregroundServiceType="specialUse"//' src/main/AndroidManifest.xml > $t/manifest/AndroidManifest.xml
aapt package -f -m --auto-add-overlay \
  -M $t/manifest/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=voice.translate.speak.translation
PROPS
