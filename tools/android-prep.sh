#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (cwd = project basedir).
# In:  target/aars/main/*.aar, target/aars/test/*.aar (maven-dependency-plugin copy-dependencies)
# Out: AAR classes in target/classes (main) / target/test-classes (test-only AARs),
#      R.java for the app + every AAR package in target/generated-sources/r,
#      target/resources.ap_ (binary resources for Robolectric) and
#      target/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

explode() { # $1 = aar, $2 = directory that receives its classes
  local aar=$1 out=$2 name
  name=$(basename "$aar" .aar)
  rm -rf "$T/aar/$name"; mkdir -p "$T/aar/$name" "$out"
  unzip -q -o "$aar" -d "$T/aar/$name"
  for j in "$T/aar/$name/classes.jar" "$T"/aar/"$name"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ] # 11: jar holds only META-INF
  done
  return 0
}
for a in "$T"/aars/main/*.aar; do explode "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do [ -e "$a" ] && explode "$a" "$T/test-classes"; done
# support-compat 25.3.1: only the self-contained android.support.v4.animation package (gone in 26+)
for a in "$T"/aars/extra/support-compat-25*.aar; do
  [ -e "$a" ] || continue
  unzip -q -o -d "$T/aar/legacy" "$a" classes.jar
  unzip -q -o -d "$T/classes" "$T/aar/legacy/classes.jar" 'android/support/v4/animation/*'
done

# -S order = priority (leftmost wins): app first, then the libraries.
RES_ARGS=(-S src/main/res)
PKGS=()
for a in "$T"/aars/main/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # androidx (brought by Firebase and flexbox) repeats the support library's attributes in
    # other formats: aapt takes the support library's, and androidx gets an R of the same ids.
    case "$(basename "$a")" in androidx.*) ;; *) RES_ARGS+=(-S "$d/res");; esac
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
ASSET_ARGS=(); [ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenvario.mobile
PROPS
echo "android-prep: ${#PKGS[@]} AAR res dirs, R for com.fenvario.mobile + ${PKGS[*]}"
