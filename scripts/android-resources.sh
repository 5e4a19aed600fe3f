#!/usr/bin/env bash
# Does what the Android Gradle plugin would: unpacks the AARs (classes into target/classes, res for aapt),
# compiles the resources with Debian's aapt into target/resources.ap_ and the libraries' R classes,
# and tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/lstar/res/values"
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"

RES=() PKGS=()
for aar in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    # aapt v1 wants <item type="id" name="x"/> where aapt2's files write <id name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's#<id\s+name="([^"]+)"\s*(/>|>\s*</id>)#<item type="id" name="$1"/>#g' {} +
    fi
  fi
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"); fi
done

# android:lStar (API 31) is unknown to the API 29 framework-res: a tiny "android" package declares it
cat > "$T/lstar/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$T/lstar/res/values/public.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FW" -F "$T/lstar/lstar.apk"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I "$FW" -I "$T/lstar/lstar.apk" --min-sdk-version 21 --target-sdk-version 34 \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the app's own R is the hand-written src/main/java/com/meldavan/container/R.java
rm -rf "$T/generated-sources/r/com/tiesp"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.meldavan.container
EOF
touch "$T/.aars-ready"
