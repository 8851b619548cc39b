#!/bin/sh
# Unpacks the aars (support library into target/classes, test-only ones into target/test-classes)
# and compiles the app's and the libraries' resources with aapt into R sources and target/resources.ap_.
set -e
pkgs=""; res=""
for f in target/aar/*.aar target/aar-test/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}; mkdir -p $d; (cd $d && jar xf ../$(basename $f))
  case $f in target/aar-test/*) out=target/test-classes;; *) out=target/classes;; esac
  mkdir -p $out; (cd $out && jar xf ../../$d/classes.jar)
  case $f in target/aar-test/*) continue;; esac
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "com.zendavel.mobile.login:com.zendavel.common:com.lanmetro.base.ui:com.lanmetro.base.wrapper:network.mobile.qnap.com.networklibrary$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
