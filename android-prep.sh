#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied every AAR
# into target/aar-files/. Usage: android-prep.sh <target-dir> <app-package>
set -euo pipefail
T=$1; PKG=$2; BASE=$(cd "$(dirname "$0")" && pwd)
AARS=$T/aars; GEN=$T/generated-sources/r; OUT=$T/classes; RESF=$T/res-filtered
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$RESF" "$AARS" "$T/svc"; mkdir -p "$OUT" "$GEN" "$RESF" "$AARS" "$T/svc"
for a in "$T"/aar-files/*.aar; do
  d="$AARS/$(basename "$a" .aar)"; mkdir -p "$d"
  unzip -qo "$a" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || [ $? -eq 11 ]
done

# 1. AAR classes -> target/classes (on kotlin compile classpath and surefire classpath); merge META-INF/services
for j in "$AARS"/*/classes.jar "$AARS"/*/libs/*.jar; do
  [ -f "$j" ] || continue
  unzip -qqo "$j" -d "$OUT" -x 'META-INF/services/*' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]  # 11 = exclude pattern not matched
  unzip -Z1 "$j" 'META-INF/services/*' 2>/dev/null | grep -v '/$' | while read -r s; do
    unzip -p "$j" "$s" >> "$T/svc/$(basename "$s")"; echo >> "$T/svc/$(basename "$s")"; done || true
done
if ls "$T/svc"/* >/dev/null 2>&1; then mkdir -p "$OUT/META-INF/services"; cp "$T/svc"/* "$OUT/META-INF/services/"; fi

# 2. resources: one -S per AAR that has res/, --extra-packages = every AAR's manifest package
SARGS=(); PKGS=()
for d in "$AARS"/*/; do
  m="$d/AndroidManifest.xml"; [ -f "$m" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1); [ -n "$p" ] && PKGS+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    n=$(basename "$d"); cp -r "$d/res" "$RESF/$n"
    # framework-res.apk from Debian is API 29: drop references to newer framework attrs (android:lStar is API 31)
    { grep -rlE 'android:lStar' "$RESF/$n" || true; } | xargs -r sed -i -E '/android:lStar/d'
    # AARs are built with aapt2; Debian's aapt (v1) does not accept <id name="x"/>: rewrite as <item type="id" .../>
    find "$RESF/$n" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    SARGS+=(-S "$RESF/$n")
  fi
done
APPRES=(); [ -d "$BASE/src/main/res" ] && APPRES=(-S "$BASE/src/main/res")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$GEN" -M "$BASE/src/main/AndroidManifest.xml" \
  "${APPRES[@]}" "${SARGS[@]}" -I "$FW" -F "$T/resources.apk" --extra-packages "$EXTRA"

# 3. compile the R classes straight into target/classes
javac -nowarn -encoding UTF-8 -d "$OUT" $(find "$GEN" -name R.java)

# 4. tell Robolectric where the binary resources are (read from the classpath)
mkdir -p "$OUT/com/android/tools"
cat > "$OUT/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=$PKG
PROPS
echo "android-prep: ${#SARGS[@]} res args, $(echo "$EXTRA" | tr ':' '\n' | wc -l) extra packages"
