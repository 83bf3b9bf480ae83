#!/bin/sh
# Unpacks the AARs Maven copied to TARGET/aars, puts their classes.jar into TARGET/classes and
# makes R for the app and for every AAR package with Debian's aapt (-I its framework-res.apk).
# Also writes Robolectric's test_config.properties. Called by the pom at generate-sources.
set -e
T=$1; FW=$2; GEN=$3
mkdir -p "$T/aar" "$T/classes" "$GEN" "$T/test-classes/com/android/tools"
RES=""; PKGS=""
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  [ -d "$d" ] || { mkdir -p "$d" && (cd "$d" && unzip -qo "$a"); }
  if [ -f "$d/classes.jar" ] && [ ! -f "$T/classes/.aar-$n" ]; then
    (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' && touch ".aar-$n")
  fi
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS${PKGS:+:}$p"
done
# Robolectric's own AARs (androidx.test) go onto the test class path only
for a in "$T"/test-aars/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar); mkdir -p "$T/test-aar/$n"
  [ -f "$T/test-classes/.aar-$n" ] || (cd "$T/test-aar/$n" && unzip -qo "$a" classes.jar && cd "$T/test-classes" && unzip -qo "$T/test-aar/$n/classes.jar" -x 'META-INF/*' && touch ".aar-$n")
done
# The phone the app and its tests stand for is not rooted: their PATH has every command but su
if [ ! -d "$T/nosu-bin" ]; then
  mkdir -p "$T/nosu-bin"
  for f in /usr/local/bin/* /usr/bin/* /bin/*; do n=$(basename "$f"); [ "$n" = su ] || [ -e "$T/nosu-bin/$n" ] || ln -s "$f" "$T/nosu-bin/$n"; done
fi
B=$(pwd)
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res $RES $ASSETS -J "$GEN" --extra-packages "$PKGS" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.brivibex.ket
P
