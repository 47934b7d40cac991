# Puts the AARs' classes into target/classes; aapt makes their R classes and target/res.apk.
set -e
cd target
mkdir -p gen
res= pkgs=
for a in aar/*.aar; do
    d=${a%.aar}
    unzip -qo $a -d $d
    unzip -qo $d/classes.jar -d classes
    [ -d $d/res ] && res="$res -S $d/res"
    pkgs=$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -J gen -F res.apk $res --extra-packages ${pkgs#:}
javac -d classes $(find gen -name '*.java')
