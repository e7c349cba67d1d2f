#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Args: <basedir> <build dir>.
# 1. Unpacks the AARs that maven-dependency-plugin copied to <build>/aar/<scope>/:
#    classes.jar (+ libs/*.jar) of compile/runtime-scope AARs into target/classes,
#    of test-scope AARs into target/test-classes.
# 2. Runs aapt once over src/main/res + every AAR's res: R.java for the manifest's package, the
#    mock reader UI's package and every AAR package that has resources, plus the binary resource
#    apk Robolectric loads.
set -euo pipefail
base=$1; out=$2
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}
ex=$out/aar-unpacked; gen=$out/generated-sources/aapt
rm -rf "$ex" "$gen" "$out/aapt"; mkdir -p "$ex" "$gen" "$out/aapt" "$out/classes" "$out/test-classes"

unpack() { # zip dest
  if command -v unzip >/dev/null; then unzip -qqo "$1" -x 'META-INF/MANIFEST.MF' -d "$2" >/dev/null
  else mkdir -p "$2"; (cd "$2" && jar xf "$1"); fi
}

manifest=$base/src/main/AndroidManifest.xml
res_args=(-S "$base/src/main/res"); pkgs=(com.squareup.sdk.mobilepayments.mockreader.ui)
for scope in compile runtime test; do
  [ -d "$out/aar/$scope" ] || continue
  if [ "$scope" = test ]; then cls=$out/test-classes; else cls=$out/classes; fi
  for aar in "$out/aar/$scope"/*.aar; do
    d=$ex/$(basename "$aar" .aar)
    unpack "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unpack "$j" "$cls"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt (v1) does not know the <id name="x"/> shorthand that aapt2-built AARs use
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
done

# The Debian framework-res.apk is API 29; androidx.core's ColorStateListItem styleable names
# android:lStar (API 31). A one-attr "android" package (id 0x01) gives aapt its public id.
shim=$out/aapt/android-shim
mkdir -p "$shim/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$shim/AndroidManifest.xml"
cat > "$shim/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
"$aapt" package -f -x -M "$shim/AndroidManifest.xml" -S "$shim/res" -F "$shim/android-shim.apk"

extra=${AAPT_EXTRA_PACKAGES-$(IFS=:; echo "${pkgs[*]}")}
echo "aapt: ${#res_args[@]} resource args; extra R packages: $extra"
cp "$manifest" "$out/aapt/AndroidManifest.xml"
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" \
  -I "$fw" -I "$shim/android-shim.apk" \
  -J "$gen" --extra-packages "$extra" \
  -F "$out/aapt/resources.ap_" 2> "$out/aapt/aapt.log" || { cat "$out/aapt/aapt.log" >&2; exit 1; }
grep -v 'ResourceType W' "$out/aapt/aapt.log" >&2 || true   # shim id beyond API 29 entry count: harmless
