#!/bin/bash
# Run by exec-maven-plugin at generate-sources, cwd = project basedir.
# Unpacks the AARs onto the class path and compiles the resources into R classes and target/app.ap_.
set -euo pipefail
T=${T:-target}; G=$T/generated-sources/r
rm -rf $T/aar $G; mkdir -p $T/aar $T/classes $G $T/test-classes/com/android/tools
RES=(); PKGS=it.ixdavia.doghealth   # R also in the Java package; the manifest package is it.ixdavia.doghealt
for aar in $(tr : ' ' < $T/aars.txt); do
  d=$T/aar/$(basename $aar .aar); unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] && RES+=(-S $d/res)
  [ -s $d/R.txt ] && PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $PKGS -J $G -F $T/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
