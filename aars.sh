#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources). Maven resolves AARs but puts none on a class
# path: this unpacks each one, puts its classes into target/classes (the test AARs' into
# target/test-classes), and has Debian's aapt make R, for the app and for every library package,
# and the resource apk that Robolectric reads.
#   aars.sh <framework-res.apk> "<main AARs>" "<test AARs>"
set -euo pipefail
framework=$1 main_aars=$2 test_aars=$3
target=target
rm -rf "$target/aars"; mkdir -p "$target/aars"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res=(-S src/main/res) packages=() n=0
unpack() { # <aar> <classes folder>
  local dir=$target/aars/$((n += 1))
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$2"
  done
  if [[ $2 == "$target/classes" && -d $dir/res ]]; then
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
}
for aar in $main_aars; do unpack "$aar" "$target/classes"; done
for aar in $test_aars; do unpack "$aar" "$target/test-classes"; done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.jaltetor.oem.tuswapp
EOF
