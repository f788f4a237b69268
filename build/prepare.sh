#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs onto the class path, maps the two jars built for other
# package names, runs Debian's aapt for the R classes and the resource table, writes Robolectric's config.
set -euo pipefail
java=$1; t=target; base=$(pwd)
rm -rf $t/aar $t/test-aar-classes $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-aar-classes $t/generated-sources/r $t/test-classes/com/android/tools
remap() { "$java" -cp $t/tools/asm.jar:$t/tools/asm-commons.jar build/Remap.java "$@"; }
pkgs=com.ixravo.wallpaper:com.renlalio.baselibrary; res=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-aar-classes
  for a in $t/aars-$kind/*.aar; do
    n=$(basename "$a" .aar); d=$t/aar/$n
    unzip -q -o "$a" -d $d
    if [[ $n == refresh-layout-kernel-* ]]; then
      remap $d/classes.jar $d/classes-x.jar android/support/annotation/=androidx/annotation/ \
        android/support/design/widget/AppBarLayout=com/google/android/material/appbar/AppBarLayout \
        android/support/design/widget/CoordinatorLayout=androidx/coordinatorlayout/widget/CoordinatorLayout \
        android/support/v4/content/=androidx/core/content/ android/support/v4/view/ViewPager=androidx/viewpager/widget/ViewPager \
        android/support/v4/view/=androidx/core/view/ android/support/v4/widget/=androidx/core/widget/ \
        android/support/v7/widget/=androidx/recyclerview/widget/
      mv $d/classes-x.jar $d/classes.jar
    fi
    for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $out -x 'META-INF/MANIFEST.MF'; done
    if [ $kind = main ] && [ -d $d/res ]; then
      find $d/res -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find $d/res -name '*.xml' -path '*layout*' -exec sed -i 's#="@id/#="@+id/#g' {} +
      res+=(-S $d/res)
      [ -s $d/R.txt ] && pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
    fi
  done
done
remap $t/tools/kotlin-android-extensions.jar $t/tools/kotlin-android-extensions-x.jar org/jetbrains/kotlin/com/intellij/=com/intellij/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J $t/generated-sources/r -F $t/app.ap_ --extra-packages $pkgs
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ixravo.app\n' \
  "$base/src/main/AndroidManifest.xml" "$base/$t/app.ap_" > $t/test-classes/com/android/tools/test_config.properties
