#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs and the viewpagerindicator apklib that
# copy-dependencies left in target/aar, puts their classes on the class path, and has aapt make R
# and the resources apk that Robolectric reads.
set -euo pipefail
T=target
AAR=$T/aar
packages=()
res_dirs=()
mkdir -p $T/classes $T/test-libs $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/vpi
for f in $AAR/*.aar; do
    d=${f%.aar}
    mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$f")")
    # Robolectric's own AARs belong to the tests only.
    case $(basename "$d") in androidx.*) out=$T/test-libs ;; *) out=$T/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res_dirs+=(-S "$d/res")
done

# viewpagerindicator: only CirclePageIndicator and PageIndicator, and its values less vpi__styles.
vpi=$AAR/vpi
mkdir -p $vpi && unzip -qo $AAR/com.viewpagerindicator.library.apklib -d $vpi
mkdir -p $T/generated-sources/vpi/com/viewpagerindicator $vpi/res-used/values
cp $vpi/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java $T/generated-sources/vpi/com/viewpagerindicator/
find $vpi/res/values -name '*.xml' ! -name vpi__styles.xml -exec cp {} $vpi/res-used/values/ \;
packages+=(com.viewpagerindicator)
res_dirs+=(-S $vpi/res-used)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.mileria.quiz.hindi2016
EOF
