#!/bin/bash
# Android libraries and resources for a Maven build without the Android SDK.
# Run by exec-maven-plugin in generate-sources, from the project folder:
#   bash android-res.sh <android-all jar>
# Needs the Debian packages aapt (it has aapt2), android-framework-res and unzip.
# In:  target/aars/*.aar (maven-dependency-plugin copy-dependencies), src/main/res,
#      src/main/AndroidManifest.xml
#      src/main/java
# Out: target/src/**         its files (the build's source folder), plus the app's R class
#                            and a small R class per library package
#      target/classes/**     the classes of every AAR (classes.jar, libs/*.jar)
#      target/app.ap_        the resource apk that Robolectric loads (test_config.properties)
set -euo pipefail
ALL=$1; T=target; G=$T/src; FW=/usr/share/android-framework-res/framework-res.apk
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
PKG=$(pkg src/main/AndroidManifest.xml)
rm -rf $G; mkdir -p $T/classes $T/aar $T/flat $G

# 0. target/src gets all of src/main/java.
cp -rp src/main/java/. $G/

# 1. Unpack each AAR once: its classes go into target/classes, which javac, kotlinc and
#    surefire all have on their class path; its res/ is compiled by aapt2 into target/flat.
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  [ -d "$d/res" ] || continue
  # Android 10's aapt2 has no <macro> (material 1.9.0 has 341): put each value where it is used
  if grep -q '<macro ' "$d/res/values/values.xml" 2>/dev/null; then
    m=$(sed -n 's#^ *<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g;#p' "$d/res/values/values.xml")
    find "$d/res" -name '*.xml' -exec sed -i -e '/<macro /d' -e "$m" {} +
  fi
  aapt2 compile --dir "$d/res" -o "$T/flat/$(basename "$d").zip"
done

# 2. framework-res.apk is Android 10 (API 29). Public resources that came later (android:lStar,
#    @android:color/system_*, ...) are declared, with their real ids from android-all's android.R,
#    in a small extra package "android" (id 0x01) that aapt2 gets as a second -I.
if [ ! -f $T/android-ext.apk ]; then
  E=$T/android-ext; mkdir -p $E/res/values
  aapt dump resources $FW 2>/dev/null | sed -n 's/.*spec resource 0x[0-9a-f]* android:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' > $E/have.txt
  javap -constants -cp "$ALL" 'android.R$attr' 'android.R$color' 'android.R$dimen' 'android.R$drawable' \
      'android.R$id' 'android.R$integer' 'android.R$string' 'android.R$bool' > $E/api.txt
  awk 'NR == FNR { have[$1 " " $2]; next }
       /^public final class android.R\$/ { split($4, a, "$"); t = a[2]; next }
       /public static final int .* = / && !((t " " $5) in have) {
         n = $5; v = $7; sub(/;/, "", v)
         printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>", t, n, v
         if (t == "attr") printf "<attr name=\"%s\"/>\n", n
         else if (t == "id") printf "<item type=\"id\" name=\"%s\"/>\n", n
         else printf "<item type=\"%s\" name=\"%s\">@null</item>\n", t, n }' $E/have.txt $E/api.txt \
    | { echo '<resources>'; cat; echo '</resources>'; } > $E/res/values/public.xml
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $E/AndroidManifest.xml
  aapt package -f -x -M $E/AndroidManifest.xml -S $E/res -F $T/android-ext.apk   # -x: package id 0x01
fi

# 3. The resource apk and the app's R class. Libraries are overlays (-R), the app's res last (it wins).
rm -f $T/app-res.zip; aapt2 compile --dir src/main/res -o $T/app-res.zip
libs=(); for z in $T/flat/*.zip; do libs+=(-R "$z"); done
aapt2 link -o $T/app.ap_ --manifest src/main/AndroidManifest.xml -I $FW -I $T/android-ext.apk \
  --auto-add-overlay --java $G "${libs[@]}" -R $T/app-res.zip

# 4. One R class per library package. Its nested classes extend the app's R classes, so a
#    library's getstatic R$attr.foo resolves to the app's field (JVM field lookup goes up to the
#    superclass): a few lines each, instead of a copy of the app's 50 000-line R.
R=$G/${PKG//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
types=$(sed -n 's/^ *public static class \([a-z_]*\) .*/\1/p' "$R")
# The app's own modules that import R from their own packages get the same small class.
for p in com.zendelix.navigation com.zendelix.skyline com.zendelix.j $(for d in $T/aar/*/; do
    [ -s "$d/R.txt" ] && pkg "$d/AndroidManifest.xml"; done); do
  [ "$p" = "$PKG" ] && continue
  mkdir -p "$G/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $PKG.R.$t {}"; done
    echo "}"; } > "$G/${p//.//}/R.java"
done
