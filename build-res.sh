#!/usr/bin/env bash
# Unpacks every AAR in target/aar (classes onto target/classes, res for aapt), then has aapt make
# every R class and target/resources.ap_; R2 is the theme package's R under ButterKnife's name.
set -euo pipefail
T=target
mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=app.main.res:brivanor.system.wallpaper:brivanor.system.theme
for aar in $T/aar/*.aar; do
    d=${aar%.aar}
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r "${res[@]}" -A src/main/assets \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -F $T/resources.ap_ --extra-packages "$pkgs"
sed 's/public final class R {/public final class R2 {/' $T/generated-sources/r/brivanor/system/theme/R.java \
    > $T/generated-sources/r/brivanor/system/theme/R2.java
