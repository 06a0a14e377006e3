#!/bin/bash
# Run by Maven in generate-sources: $1 = android-all jar. Needs: apt-get install -y aapt android-framework-res
#  1. unzips every AAR listed in target/aars.txt (maven-dependency-plugin:build-classpath, all scopes) into
#     target/aar/, patches aapt2-only resource syntax, and unpacks classes.jar (+ libs/*.jar) into target/classes;
#  2. builds target/android-shim/shim.apk: the android.R attrs/colors/... of the android-all jar that Debian's
#     API-29 framework-res lacks (android:lStar, @android:color/system_*), at their real ids;
#  3. compiles app + AAR res/ with aapt v1 -> target/resources.ap_ and the app's R.java, then one small R per AAR
#     package whose nested classes extend the app's (library bytecode resolves R$x.field through the superclass);
#  4. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target; FW=/usr/share/android-framework-res/framework-res.apk; APP=com.belravel.nba.mobileapp
# the app's other R packages (same resources, nested classes extending the app's R); com.belravel.residemenu.R is committed
OWN_R="com.belravel.concessions com.belravel.lava com.melrarex.lavasdk com.example.verticalvideo io.rover.core com.dranotix.pres.sdk.v1 com.alletec.livenotifications"
R=$T/generated-sources/r; SH=$T/android-shim
[ -f "$FW" ] || { echo "missing $FW: apt-get install -y aapt android-framework-res" >&2; exit 1; }
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
rm -rf "$T/aar" "$R" "$SH"; mkdir -p "$R" "$T/classes" "$SH/res/values"

res=(-S src/main/res); pkgs=()
for a in $(tr : ' ' < "$T/aars.txt"); do
  d=$T/aar/$(basename "$a" .aar)/; x "$a" "$d"
  if [ -d "${d}res" ]; then
    # aapt2-only syntax: <id name=..>, framework attrs re-typed in styleables, forward @id/ refs, % in <dimen>
    find "${d}res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"|<attr name="\1"|g' -e 's|"@id/|"@+id/|g' \
      -e 's|<dimen name="\([^"]*\)">\([0-9.]*%p\?\)</dimen>|<item type="dimen" format="fraction" name="\1">\2</item>|g' {} +
    # aapt2 <macro> (material >= 1.7): inline each @macro/x, drop the definitions
    if grep -rqs '<macro ' "${d}res"; then
      grep -h '<macro ' "${d}"res/values*/*.xml | sed 's/.*<macro name="\([^"]*\)">\([^<]*\)<\/macro>.*/s|@macro\/\1\\([^a-z0-9_]\\)|\2\\1|g/' > "${d}macros.sed"
      find "${d}res" -name '*.xml' -exec sed -i -f "${d}macros.sed" -e '/<macro /d' {} +
    fi
    res+=(-S "${d}res")
  fi
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && x "$j" "$T/classes"; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP" ] && pkgs+=("$p")
done
rm -f "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA

echo '<manifest package="android"/>' > "$SH/AndroidManifest.xml"
aapt dump resources "$FW" | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' > "$SH/fw.txt"
{ echo '<resources>'
  for t in attr color dimen bool string id drawable; do
    javap -constants -cp "$1" "android.R\$$t" | sed -n "s/.* int \\([A-Za-z0-9_]*\\) = \\([0-9]*\\);/$t \\1 \\2/p"
  done | awk 'NR==FNR { fw[$1" "$2]=1; next } !(($1" "$2) in fw) {
    v["attr"]="<attr name=\"%s\"/>"; v["color"]="<color name=\"%s\">#0000</color>"; v["dimen"]="<dimen name=\"%s\">0dp</dimen>"
    v["bool"]="<bool name=\"%s\">false</bool>"; v["string"]="<string name=\"%s\"></string>"
    v["id"]="<item type=\"id\" name=\"%s\"/>"; v["drawable"]="<drawable name=\"%s\">#0000</drawable>"
    printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>" v[$1] "\n", $1, $2, $3, $2 }' "$SH/fw.txt" -
  echo '</resources>'; } > "$SH/res/values/shim.xml"
aapt package -f -x -M "$SH/AndroidManifest.xml" -S "$SH/res" -F "$SH/shim.apk"

# the second -I (package "android" again) makes aapt warn "ResTable_typeSpec entry count inconsistent": harmless
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -I "$SH/shim.apk" "${res[@]}" \
  -J "$R" -F "$T/resources.ap_" 2>&1 | { grep -v 'ResourceType W\|Package not found for resource #0101' || true; }
APPR=$R/${APP//.//}/R.java
sed -i 's/public static final class /public static class /' "$APPR"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$APPR")
for p in $(printf '%s\n' "${pkgs[@]}" $OWN_R | sort -u); do
  mkdir -p "$R/${p//.//}"
  { echo "package $p; public final class R {"; for t in $types; do echo " public static class $t extends $APP.R.$t {}"; done; echo "}"; } > "$R/${p//.//}/R.java"
done

mkdir -p "$T/classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" "$APP" > "$T/classes/com/android/tools/test_config.properties"
