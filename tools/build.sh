#!/bin/bash
# Android build steps that Maven lacks: fetch and unpack the libraries of tools/libs.txt (classes onto the
# class path, res to aapt), compile the resources with Debian's aapt, write the libraries' R classes and
# Robolectric's test_config.properties. Runs from Maven's generate-sources phase.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; L=$T/libs; X=$T/aar; GEN=$T/generated-sources/aapt; RAW=$T/aapt-r
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
STAMP=$T/.android-built
[ -f $STAMP ] && [ -z "$(find tools src/main/res src/main/AndroidManifest.xml -newer $STAMP)" ] && exit 0
if [ ! -f $L/pom.xml ] || [ tools/libs.txt -nt $L/pom.xml ]; then
  rm -rf $L; mkdir -p $L
  { echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>libs</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
    grep -v '^#' tools/libs.txt | while IFS=: read -r g a v t s; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-jar}</type>"
      echo "<scope>${s:-compile}</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'; } > $L/pom.tmp
  mvn -q -f $L/pom.tmp dependency:copy-dependencies -DoutputDirectory=. -Dmdep.useSubDirectoryPerScope=true -Dmdep.prependGroupId=true
  mv $L/pom.tmp $L/pom.xml
fi
rm -rf $X $GEN $RAW; mkdir -p $X $GEN $RAW $T/classes $T/test-classes/com/android/tools
LIBRES=()
for f in $L/compile/* $L/test/*; do
  out=$T/classes; [[ $f == $L/test/* ]] && out=$T/test-classes
  case $f in
    *.jar) unzip -qqo "$f" -d $out ;;
    *.aar) d=$X/$(basename "$f" .aar); unzip -qo "$f" -d "$d" 'res/*' classes.jar 'libs/*.jar' 2>/dev/null || true
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $out; done
      [ $out = $T/classes ] && [ -d "$d/res" ] && LIBRES+=("$d/res") ;;
  esac
done
rm -f $T/classes/module-info.class $T/classes/META-INF/MANIFEST.MF
python3 tools/res_filter.py $X/filtered "${LIBRES[@]}"
RES_ARGS=(); for r in $X/filtered/*/res; do RES_ARGS+=(-S "$r"); done
# framework attributes newer than the API 29 framework-res.apk that library styleables name (android:lStar,
# its id taken from android-all 15's android.R$attr) go into a tiny "android" package given as a second -I
mkdir -p $X/fwext/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android" />' > $X/fwext/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float" /><public type="attr" name="lStar" id="0x01010647" /></resources>' > $X/fwext/res/values/attrs.xml
aapt package -f -x -M $X/fwext/AndroidManifest.xml -S $X/fwext/res -F $X/framework-ext.apk
# R classes only for the library packages whose R the library byte code uses (not the app's checked-in
# R, nor androidx.viewpager's): aapt writes one full R, the others extend it (static lookups walk supers)
mapfile -t REFD < <(grep -rhoaE '[a-z][a-zA-Z0-9_/]*/R\$[a-z]+' --include='*.class' $T/classes $T/test-classes |
  sed 's|/R\$.*||; s|^L||; s|/|.|g' | sort -u | grep -vx -e android -e com.ralvolix.video -e androidx.viewpager)
MASTER=${REFD[0]}
aapt package -f -m --auto-add-overlay --non-constant-id --no-crunch -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" -I "$FW" -I $X/framework-ext.apk -F $T/resources.ap_ -J $RAW \
  --custom-package "$MASTER" 2>&1 | grep -v 'is beyond\|entry count inconsistent' || true
[ -f $T/resources.ap_ ]
M=$GEN/${MASTER//.//}; mkdir -p "$M"
sed 's/public static final class \([a-z]*\) {/public static class \1 {/' "$RAW/${MASTER//.//}/R.java" > "$M/R.java"
NESTED=$(grep -o 'public static final class [a-z]* {' "$RAW/${MASTER//.//}/R.java" | awk '{print $5}')
for p in "${REFD[@]:1}"; do
  d=$GEN/${p//.//}; mkdir -p "$d"
  { echo "package $p;"; echo "public final class R {"
    for n in $NESTED; do echo "  public static final class $n extends $MASTER.R.$n {}"; done
    echo "}"; } > "$d/R.java"
done
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralvolix.video
P
touch $STAMP
