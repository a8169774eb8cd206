# Unpacks the AAR dependencies' classes onto the class path and builds R and the resource package with aapt.
set -e
cd target
for f in aar/*.aar; do unzip -qo $f -d ${f%.aar}; done
rm -rf aar/*/res/*-v3[0-9]*
sed -i 's/"@id\//"@+id\//g' aar/*/res/layout*/*.xml
sed -i -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' -e 's/<dimen name="\([^"]*\)">\([^<]*%\)<\/dimen>/<item name="\1" type="dimen">\2<\/item>/' aar/*/res/values*/*.xml
S= P=
for d in aar/*/; do
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] || continue
  S="$S -S $d/res"
  P=$P:$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' $d/AndroidManifest.xml)
done
mkdir -p gen
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J gen -F resources.ap_
javac -nowarn -d classes $(find gen -name R.java)
