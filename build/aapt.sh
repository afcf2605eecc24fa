# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R with aapt.
set -e
cd target/aar
for f in *.aar; do n=${f%.aar}; mkdir -p $n; (cd $n && jar xf ../$f); done
mkdir -p ../classes
for n in */; do if [ -f ${n}classes.jar ]; then (cd ../classes && jar xf ../aar/${n}classes.jar); fi; done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $(for d in target/aar/*/res; do echo -S $d; done) \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' target/aar/*/AndroidManifest.xml | sort -u | paste -sd: -) \
  -F target/resources.ap_
