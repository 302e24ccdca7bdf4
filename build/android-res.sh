#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (and target/test-aar), puts their classes (classes.jar
# and libs/*.jar) beside the app's (and the tests'), and has Debian's aapt make R for the app, for each
# package whose code reads the app's resources, and for each library package, plus the resource APK
# that Robolectric reads.
set -euo pipefail
target=$1
# R packages the app's own code imports: one merged src/main/res serves them all.
app_pkgs=(org.telegram.messenger ru.ifsoft.network com.app.sample.recipe com.yandex.zenkit
  com.nornera.android.ads com.nornera.android.core in.ubee.android ly.persona.sdk com.appnext)
res=() pkgs=("${app_pkgs[@]}")
unpack() { # aar, classes dir
  local dir=${1%.aar} jar
  mkdir -p "$dir" "$2" && (cd "$dir" && jar xf "$1")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar" && rm -rf META-INF); fi
  done
}
for aar in "$target"/test-aar/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done
for aar in "$target"/aar/*.aar; do
  unpack "$aar" "$target/classes"
  dir=${aar%.aar}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
