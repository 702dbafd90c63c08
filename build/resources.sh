#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class path, res/ for aapt), then compiles the app's
# resources with Debian's aapt into the R classes (target/generated-sources/r) and target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/aar-res $t/generated-sources/r
unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar)
  rm -rf "$t/aar-x/$name"; mkdir -p "$t/aar-x/$name"
  unzip -q -o "$1" -d "$t/aar-x/$name"
  [ -f "$t/aar-x/$name/classes.jar" ] && unzip -q -o "$t/aar-x/$name/classes.jar" -d "$2" -x "META-INF/*" >/dev/null 2>&1
  for j in "$t/aar-x/$name"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x "META-INF/*" >/dev/null 2>&1; done
  true
}
res=(); pkgs=()
for a in $t/aar/*.aar; do
  unpack "$a" $t/classes
  d="$t/aar-x/$(basename "$a" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
for a in $t/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" $t/test-classes; done
extra=$(IFS=:; echo "com.norvalia:com.ecommerce.modulelib:${pkgs[*]}")
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
