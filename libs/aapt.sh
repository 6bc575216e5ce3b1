#!/bin/bash
# Compiles the app's res/ with the libraries' res/ (unpacked by libs/pom.xml) in one aapt run:
# R classes for the app's packages and each library package, and the resource package (with the
# app's assets, as in an APK) and manifest that Robolectric loads
# (target/robolectric/com/android/tools/test_config.properties).
set -e
base=$1 aars=$2 framework=$3
out=$base/target
mkdir -p "$out/generated-sources/r" "$out/robolectric/com/android/tools"
res=(-S "$base/src/main/res")
packages=unnamed:com.google.firebase.crashlytics
for d in "$aars"/*/; do
	[ -d "$d/res" ] && res+=(-S "$d/res")
	if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
		packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	fi
done
# The app holds no translations: each language folder that AboutWnd reads its pages from (those of
# the languages the settings offer) gets the en/ pages, copied here into the assets that aapt packs.
rm -rf "$out/assets" && cp -r "$base/src/main/assets" "$out/assets"
for lang in da de es fa fr hu it nl pl pt-rBR ru sv tr zh zh-rCN; do cp -r "$out/assets/en" "$out/assets/$lang"; done
aapt package -f --auto-add-overlay --no-version-vectors -m \
	-M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
	-A "$out/assets" --extra-packages "$packages" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$out/assets
android_custom_package=com.lorsaza.gphone.uninstaller
PROPS
