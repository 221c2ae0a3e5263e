#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs that maven-dependency-plugin copied
# (classes onto the class path, res/ to aapt), runs Debian's aapt to make R and the resource apk, and writes
# Robolectric's test config. Arguments: the project directory, the build directory and the android-all jar.
set -euo pipefail
base=$1; target=$2; androidall=$3
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/aapt" "$target/test-classes/com/android/tools"
res=(); packages=()
for aar in "$target"/aar/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir.tmp"
    for jar in "$dir.tmp"/classes.jar "$dir.tmp"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    mv "$dir.tmp" "$dir"
    # aapt v1 does not read <id name="..."/> in values
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$pkg" in androidx.cardview|androidx.lifecycle.runtime|com.google.android.gms.maps|"") ;; *) packages+=("$pkg");; esac
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/aapt" \
  -F "$target/resources.ap_" -A "$base/src/main/assets" -S "$base/src/main/res" "${res[@]}" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.zalvavik.whitelabel
P
printf 'org.robolectric\\:android-all\\:15-robolectric-14663667-2=%s\n' "$androidall" > "$target/test-classes/robolectric-deps.properties"
