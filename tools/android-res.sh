#!/bin/bash
# Android glue for a Maven build (no Gradle, no SDK): run by maven-antrun-plugin at generate-sources.
#  1. unzip classes.jar (+ libs/*.jar) of every AAR that maven-dependency-plugin copied
#     (target/aar-files/{main,test}/*.aar, exploded to target/aars/...) into target/classes resp. target/test-classes
#     (directories that ARE on Maven's compile / test class path);
#  2. aapt2-compile each AAR's res/ and the app's res/, aapt2-link them against the Android 10
#     framework-res.apk into target/android/resources.ap_ plus R.java for the app package and
#     for every library package (--extra-packages), into target/generated-sources/r;
#  3. write com/android/tools/test_config.properties for Robolectric (binary resources mode).
# The app's R ids are pinned by src/main/res/values/public.xml.
# After changing dependency versions run `mvn clean` (stale classes/AARs are not pruned).
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=$B/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}
MAN=$B/src/main/AndroidManifest.xml; RES=$B/src/main/res; ASSETS=$B/src/main/assets
mkdir -p $T/classes $T/test-classes $T/res-flat $T/android $T/generated-sources/r

# 0. explode the AARs that maven-dependency-plugin copied into target/aar-files/{main,test}
for scope in main test; do
  for f in $T/aar-files/$scope/*.aar; do
    [ -f "$f" ] || continue
    d=$T/aars/$scope/$(basename "$f" .aar)
    [ -d "$d" ] && [ "$d" -nt "$f" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  done
done

# 1. AAR classes
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for d in $T/aars/$scope/*/; do
    [ -d "$d" ] || continue
    [ -f "$d/.classes-unzipped" ] && continue
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
    done
    touch "$d/.classes-unzipped"
  done
done

# 2. resources
# a supplement to the API-29 framework: a package "android" (id 0x01, aapt2 -x) holding only the
# newer public attributes that libraries reference (tools/framework-extra), linked as a 2nd -I
FWX=$T/android/framework-extra.apk
if [ ! -f $FWX ]; then
  $AAPT2 compile --dir $B/tools/framework-extra/res -o $T/res-flat/_framework-extra.zip
  $AAPT2 link -x -o $FWX --manifest $B/tools/framework-extra/AndroidManifest.xml $T/res-flat/_framework-extra.zip
fi
pkgs=(); overlays=()
for d in $T/aars/main/*/ $T/aars/test/*/; do
  [ -d "$d" ] || continue
  n=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f $T/res-flat/$n.zip ] || $AAPT2 compile --dir "$d/res" -o $T/res-flat/$n.zip
    overlays+=(-R $T/res-flat/$n.zip)
  fi
  # an R class for every library that declares or uses resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
appflat=$T/res-flat/_app.zip; rm -f $appflat
[ -d $RES ] && $AAPT2 compile --dir $RES -o $appflat
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
args=(link -o $T/android/resources.ap_ -I $FW -I $FWX --manifest $MAN --java $T/generated-sources/r
      --auto-add-overlay --min-sdk-version 24 --target-sdk-version 35 --no-version-vectors)
[ -n "$extra" ] && args+=(--extra-packages "$extra")
[ -d $ASSETS ] && args+=(-A $ASSETS)
args+=("${overlays[@]}")
[ -f $appflat ] && args+=(-R $appflat)
$AAPT2 "${args[@]}"

app_pkg=$(grep -o 'package="[^"]*"' $MAN | head -1 | cut -d'"' -f2)

# 3. Robolectric build-system API (4.18.1, binary resources mode: only android_resource_apk is
#    actually required -- manifest and assets are read from the apk; the other keys are harmless)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$MAN
android_merged_assets=$ASSETS
android_resource_apk=$T/android/resources.ap_
android_custom_package=$app_pkg
P
echo "android-res: $(ls $T/aars/main | wc -l) main + $(ls $T/aars/test 2>/dev/null | wc -l) test AARs, R for $app_pkg + ${#pkgs[@]} library packages"
