#!/usr/bin/env bash
# The Android part of the Maven build (called by pom.xml at generate-sources with the target folder):
# puts each unpacked aar's classes on the classpath (target/classes), copies the font assets from the
# machine's font packages, runs Debian's aapt over src/main/res and every aar's res/ to write R.java for
# the app's packages and the libraries', and tells Robolectric where the packaged resources are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
out=$target/android
rm -rf "$gen" "$out/assets"
mkdir -p "$gen" "$out/assets/fonts" "$target/classes" "$target/test-classes/com/android/tools"

res=(-S "$base/src/main/res")
packages=(edu.duke.dukemobile edu.duke.giving_to_duke com.blackboard.android.central.duke)
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}/
  if [ ! -d "$aar" ]; then
    unzip -qo "$file" -d "$aar"
    # aapt v1 knows ids only in the long form.
    if [ -d "$aar"res ]; then find "$aar"res -name '*.xml' -path '*values*' -exec sed -i 's|<id name=|<item type="id" name=|' {} +; fi
  fi
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  if [ -d "$aar"res ]; then res+=(-S "$aar"res); fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
  # androidx.cardview's R.java is part of the sources; res/values/public.xml keeps its ids.
  if [ -s "$aar"R.txt ] && [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
done

if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$out/assets/"; fi
fonts=/usr/share/fonts
cp "$fonts/truetype/open-sans/OpenSans-Regular.ttf" "$fonts/truetype/open-sans/OpenSans-Bold.ttf" \
   "$fonts/truetype/open-sans/OpenSans-Italic.ttf" "$fonts/truetype/font-awesome/fontawesome-webfont.ttf" "$out/assets/fonts/"
cp "$fonts/opentype/ebgaramond/EBGaramond12-Regular.otf" "$out/assets/fonts/Garamond3LTStd.otf"
cp "$fonts/opentype/ebgaramond/EBGaramond12-Italic.otf" "$out/assets/fonts/Garamond3LTStd-Italic.otf"

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$out/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$out/assets
android_custom_package=edu.duke.dukemobile3
PROPERTIES
