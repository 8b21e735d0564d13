#!/usr/bin/env bash
# AARs of aars.txt -> classes into target/classes; merged manifest; aapt -> R.java + target/app.ap_
# usage: android-res.sh <basedir> <build-dir> <android-all.jar> <mvn> <local-repo> offline=<true|false>
set -euo pipefail
BASE=$1; OUT=$2; ANDROID_ALL=$3; MVN=$4; REPO=$5; OFFLINE=$6
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] && command -v aapt >/dev/null || { echo "apt-get install -y aapt android-framework-res" >&2; exit 1; }
AAR=$OUT/aar; rm -rf "$AAR" "$OUT/aars"; mkdir -p "$AAR" "$OUT/classes" "$OUT/test-classes"
# generated POM: type aar, all transitive deps excluded (AAR POMs name AAR deps as jars)
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
  grep -v -e '^#' -e '^\s*$' "$BASE/aars.txt" | while read -r c scope; do IFS=: read -r g a v <<< "$c"
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><scope>${scope:-compile}</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
  echo '</dependencies></project>'; } > "$OUT/aars-pom.xml"
OFF=(); [ "$OFFLINE" = offline=true ] && OFF=(-o)
"$MVN" -q -B -Dstyle.color=never "${OFF[@]}" -f "$OUT/aars-pom.xml" -Dmaven.repo.local="$REPO" \
  org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -DoutputDirectory="$OUT/aars" -Dmdep.useSubDirectoryPerScope=true > "$OUT/aars-mvn.log" 2>&1 \
  || { cat "$OUT/aars-mvn.log" >&2; exit 1; }
RES_ARGS=(); PKGS=()
unpack() { # $1 = dir of .aar files, $2 = classes dir
  # dependents before dependencies: aapt gives the first -S priority
  for f in $(ls "$1"/*.aar 2>/dev/null | awk '{p=/material-|preference-/?0:/appcompat-/?1:2; print p" "$0}' | sort | cut -d" " -f2-); do
    d=$AAR/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qq -o "$j" -d "$2"; done
    [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res")
      # aapt2-only syntax -> aapt v1
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">(-?[0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$d/res" \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) -name '*.xml' \
        -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  done
}
unpack "$OUT/aars/compile" "$OUT/classes"
unpack "$OUT/aars/test" "$OUT/test-classes"
rm -f "$OUT"/classes/META-INF/MANIFEST.MF "$OUT"/{classes,test-classes}/module-info.class

# framework-res.apk is API 29; AARs name newer android: attrs/colors (android:lStar,
# @android:color/system_*). Extra "android" package: what android-all has and API 29 lacks, same ids.
X=$OUT/android-extra; rm -rf "$X"; mkdir -p "$X/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
aapt dump resources "$FW" 2>/dev/null | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_]*\).*/\1/p' | LC_ALL=C sort > "$X/have.txt"
{ echo '<resources>'
  for t in attr color; do  # add more R$ types here if an AAR needs them
    javap -cp "$ANDROID_ALL" -constants "android.R\$$t" | sed -n "s/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);/$t\/\1 \2/p" | LC_ALL=C sort
  done | LC_ALL=C join -v1 - "$X/have.txt" | while read -r tn id; do t=${tn%%/*}; n=${tn#*/}
    case $t in attr) printf '<attr name="%s"/>' "$n";; color) printf '<color name="%s">#ff000000</color>' "$n";; esac
    printf '<public type="%s" name="%s" id="0x%08x"/>\n' "$t" "$n" "$id"
  done
  echo '</resources>'; } > "$X/res/values/public.xml"
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$X/android-extra.apk" 2>&1 | { grep -v "^ResourceType W" >&2 || true; }

java "$BASE/tools/MergeManifests.java" "$OUT/AndroidManifest.xml" "$BASE/src/main/AndroidManifest.xml" $(ls "$AAR"/*/AndroidManifest.xml)
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
GEN=$OUT/generated-sources/r; rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
# first -S wins
aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -I "$X/android-extra.apk" \
  -J "$GEN" -F "$OUT/app.ap_" > "$OUT/aapt.log" 2>&1 || { grep -v '^ResourceType W' "$OUT/aapt.log" >&2; exit 1; }
grep -v -e '^ResourceType W' -e 'nothing matches overlay file' -e 'warning: string .* has no default translation' -e '^\s*$' "$OUT/aapt.log" | head -20 >&2 || true
# Library R classes = subclasses of the app's R classes (getstatic finds inherited fields);
# aapt --extra-packages would write a 2.5 MB copy per package (95 MB, +90 s of compiling).
APP_R=$GEN/${APP_PKG//.//}/R.java
sed -i 's/public static final class /public static class /' "$APP_R"
CLASSES=$(sed -n 's/^    public static class \([a-z_]*\) {/\1/p' "$APP_R")
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG"); do
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for c in $CLASSES; do echo "  public static final class $c extends $APP_PKG.R.$c {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done
echo "aapt: $APP_R + R for $(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vxc "$APP_PKG") library packages, $OUT/app.ap_"
