#!/usr/bin/env bash
# Usage: android-res.sh <basedir> <target>
# After maven-dependency-plugin copied the AARs to <target>/aar-files (test ones to test-aar-files):
#  - unzip each AAR to <target>/aars/<name>/ and patch its values XML for aapt v1
#  - merge every AAR's classes.jar (+ libs/*.jar) into <target>/classes
#  - run aapt over app res + every AAR's res -> R.java (generated-sources/r) and resources.ap_
#  - write Robolectric's com/android/tools/test_config.properties into <target>/test-classes
set -euo pipefail
BASE=$1; T=$2
AARS=$T/aars; CLASSES=$T/classes; GEN=$T/generated-sources/r
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# packages whose R class is committed in src/main/java (must not be generated)
SKIP_PKGS=" androidx.cardview "
mkdir -p "$CLASSES" "$GEN" "$T/test-classes/com/android/tools"

extract() { # zip -> dir (unzip is ~10x faster than a JVM per jar; jar xf as fallback)
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
res_args=(); pkgs=(); asset_args=()
rm -rf "$AARS"; mkdir -p "$AARS"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$AARS/$n"; extract "$f" "$AARS/$n"
done
# aapt (v1) cannot read two constructs that aapt2-built AARs contain; rewrite them:
#  <id name="x"/>                      -> <item type="id" name="x"/>
#  <attr format="f" name="android:x"/> -> <attr name="android:x"/>  (format on a framework attr = redefinition)
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -E -i \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
for d in "$AARS"/*/; do
  d=${d%/}
  [[ -f $d/classes.jar ]] && extract "$d/classes.jar" "$CLASSES"
  if [[ -d $d/libs ]]; then for j in "$d"/libs/*.jar; do [[ -f $j ]] && extract "$j" "$CLASSES"; done; fi
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [[ -n $pkg && $SKIP_PKGS != *" $pkg "* ]]; then pkgs+=("$pkg"); fi
  fi
  [[ -d $d/assets ]] && asset_args+=(-A "$d/assets")
done
# test-scope AARs (androidx.test:monitor from Robolectric): classes only, onto the test class path
mkdir -p "$T/test-classes"
for f in "$T"/test-aar-files/*.aar; do
  [[ -f $f ]] || continue
  tmp=$(mktemp -d); extract "$f" "$tmp"; [[ -f $tmp/classes.jar ]] && extract "$tmp/classes.jar" "$T/test-classes"; rm -rf "$tmp"
done
rm -f "$CLASSES/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
# aapt (v1) fails on a forward @id/x reference that precedes its @+id/x in the same layout:
# declare every @+id of the app and the AARs as an id resource up front.
GENRES=$T/generated-res; rm -rf "$GENRES"; mkdir -p "$GENRES/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "$AARS"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'; } > "$GENRES/values/generated_ids.xml"

# Pin EVERY resource type id (aapt v1 puts un-pinned types into the lowest free slots, and it
# aborts with "First type is not attr!" when slot 0x01 holds a type other than attr).
# 0x01 stays empty so that attr can be 0x04, as the committed androidx/cardview/R.java needs.
# One dummy resource per type, pinned at entry 0, carries the type id.
A='xmlns:android="http://schemas.android.com/apk/res/android"'
file_type() { # type id xml-body
  mkdir -p "$GENRES/$1"; echo "<?xml version=\"1.0\" encoding=\"utf-8\"?>$3" > "$GENRES/$1/aapt_type_pin.xml"
  echo "    <public type=\"$1\" name=\"aapt_type_pin\" id=\"0x7f${2}0000\"/>" >> "$GENRES/values/type_pins_public.xml.part"
}
rm -f "$GENRES/values/type_pins_public.xml.part"
file_type anim         02 "<set $A/>"
file_type animator     03 "<set $A/>"
file_type drawable     08 "<color $A android:color=\"#00000000\"/>"
file_type interpolator 0b "<linearInterpolator $A/>"
file_type layout       0c "<View $A android:layout_width=\"0dp\" android:layout_height=\"0dp\"/>"
file_type menu         0d "<menu $A/>"
file_type xml          10 "<pin/>"
file_type transition   15 "<transitionSet $A/>"
file_type font         16 "<font-family $A/>"
file_type mipmap       17 "<color $A android:color=\"#00000000\"/>"
mkdir -p "$GENRES/raw"; echo pin > "$GENRES/raw/aapt_type_pin.txt"
cat > "$GENRES/values/type_pins.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <attr name="aaptTypePin" format="boolean"/>
    <bool name="aapt_type_pin">false</bool>
    <color name="aapt_type_pin">#00000000</color>
    <dimen name="aapt_type_pin">0dp</dimen>
    <item type="id" name="aapt_type_pin"/>
    <integer name="aapt_type_pin">0</integer>
    <plurals name="aapt_type_pin"><item quantity="other">pin</item></plurals>
    <string name="aapt_type_pin">pin</string>
    <array name="aapt_type_pin"><item>0</item></array>
    <style name="AaptTypePin"/>
    <item type="fraction" name="aapt_type_pin">1%</item>

    <public type="attr" name="aaptTypePin" id="0x7f040000"/>
    <public type="bool" name="aapt_type_pin" id="0x7f050000"/>
    <public type="color" name="aapt_type_pin" id="0x7f060000"/>
    <public type="dimen" name="aapt_type_pin" id="0x7f070000"/>
    <public type="id" name="aapt_type_pin" id="0x7f090000"/>
    <public type="integer" name="aapt_type_pin" id="0x7f0a0000"/>
    <public type="plurals" name="aapt_type_pin" id="0x7f0e0000"/>
    <public type="string" name="aapt_type_pin" id="0x7f0f0000"/>
    <public type="array" name="aapt_type_pin" id="0x7f110000"/>
    <public type="style" name="AaptTypePin" id="0x7f120000"/>
    <public type="raw" name="aapt_type_pin" id="0x7f130000"/>
    <public type="fraction" name="aapt_type_pin" id="0x7f140000"/>
$(cat "$GENRES/values/type_pins_public.xml.part")
</resources>
XML
rm -f "$GENRES/values/type_pins_public.xml.part"
extra=$(printf '%s\n' "${pkgs[@]}" com.dalvatix | sort -u | paste -sd: -)
[[ -d $BASE/src/main/assets ]] && asset_args=(-A "$BASE/src/main/assets" "${asset_args[@]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" -S "$GENRES" "${res_args[@]}" \
  "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.selvatix.movie
PROPS
