#!/usr/bin/env bash
# Unpacks the aars that maven-dependency-plugin copied: their classes go onto the compile and test
# classpaths, their resources (with the three edits Debian's aapt 1 needs) into one aapt call that
# makes the app's resource package and the R class of the app and of every aar package.
# Writes the test_config.properties through which Robolectric reads the binary resources.
set -euo pipefail
base=$1 target=$2 framework=$3
aars=$target/aar
mkdir -p "$aars/x" "$aars/res" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # $1 aar, $2 where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir=$aars/x/$name
  [ "$dir/.done" -nt "$1" ] && return 0
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$1")
  if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar" && rm -rf META-INF/MANIFEST.MF); fi
  if [ -d "$dir/res" ]; then
    rm -rf "$aars/res/$name" && cp -r "$dir/res" "$aars/res/$name"
    find "$aars/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    find "$aars/res/$name" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  touch "$dir/.done"
}

for aar in "$aars"/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$aars"/test/*.aar; do [ -e "$aar" ] && unpack "$aar" "$target/test-classes"; done

args=() packages=()
for aar in "$aars"/main/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$aars/res/$name" ] || continue
  args+=(-S "$aars/res/$name")
  packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$aars/x/$name/AndroidManifest.xml" | head -n 1)")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=app.welvetor
PROPS
