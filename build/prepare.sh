#!/bin/bash
# Runs before compilation (pom.xml, generate-sources): unpacks the AARs that Maven copied to
# target/deps, puts their classes on the class path (target/classes), compiles the app's and the
# libraries' resources with Debian's aapt into R.java and target/app.ap_, writes Robolectric's
# test_config.properties and makes the stand-in hosts' certificate and hosts file.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/aar-res $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/stubs

# 1. AARs: unpack once; classes.jar and libs/*.jar into target/classes.
pkgs=()
res_dirs=()
for aar in $T/deps/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 reads AAPT2-era resources only after these rewrites.
      out=$T/aar-res/$name
      rm -rf "$out"; cp -r "$dir/res" "$out"
      find "$out" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' {} +
      find "$out" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$T/aar-res/$name" ]; then
    res_dirs+=(-S "$T/aar-res/$name")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. A tiny "android" package declaring attr lStar (API 31), which framework-res (API 29) lacks.
if [ ! -f $T/lstar.apk ]; then
  mkdir -p $T/lstar/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/lstar/AndroidManifest.xml
  cat > $T/lstar/res/values/values.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
  aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -I "$FRAMEWORK_RES" -F $T/lstar.apk
fi

# 3. Resources: the app's first, then each library's, one R per package with the same ids.
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -A src/main/assets -I "$FRAMEWORK_RES" -I $T/lstar.apk -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$extra" 2>&1 | grep -v "is beyond type entryCount" || true
[ -f $T/generated-sources/r/com/ixnonor/crafts/R.java ] || { echo "aapt failed" >&2; exit 1; }
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.ixnonor.crafts
PROPS

# 4. The stand-in hosts: a certificate for their names, trusted by the tests' JVM, and a hosts
# file that maps the names to STUB_ADDRESS (a setting in pom.xml).
if [ ! -f $T/stubs/truststore.p12 ]; then
  san=$(for h in $STUB_HOSTS localhost; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext "san=${san%,}" -keystore $T/stubs/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore $T/stubs/keystore.p12 -storepass changeit -file $T/stubs/stub.cer
  keytool -importcert -noprompt -alias stub -file $T/stubs/stub.cer -keystore $T/stubs/truststore.p12 \
    -storetype PKCS12 -storepass changeit
fi
{ echo "$STUB_ADDRESS localhost"; for h in $STUB_HOSTS; do echo "$STUB_ADDRESS $h"; done; } > $T/stubs/hosts
