#!/usr/bin/env bash
# What Maven can't do itself: unzip the AARs that pom.xml copies to target/aars, put their classes
# on the class paths, and compile their resources with the app's through Debian's aapt into the R
# classes (target/r) and the resource file that Robolectric loads (target/resources.ap_).
set -euo pipefail
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/r $t/classes $t/test-classes
res=()
packages=()
for aar in $t/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  case "$dir" in */monitor-*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
  if [ -d "$dir/res" ]; then
    # aapt 10 takes no <id name="x"/> and has no android:lStar (API 31).
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/r -F $t/resources.ap_
# The app's own R.java is checked in with fixed ids; res/values/public.xml keeps the table the same.
rm $t/r/it/renvovio/zerolink/R.java
