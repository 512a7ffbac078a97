#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into the class folders), gathers the assets and
# links every Android resource with Debian's aapt into target/resources.ap_ and the R classes.
set -eu
t=target
cap=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $cap/res)
packages=com.getcapacitor.android:uni.dcloud.io.uniplugin_module
rm -rf $t/assets $t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/assets $t/generated-sources/r
cp -r $cap/assets/. $t/assets/
for scope in main test; do
  classes=$t/classes; [ $scope = test ] && classes=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d $classes
    [ $scope = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt v1 takes no <id name="x"/> in values
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g'
      res+=(-S "$dir/res")
    fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/generated-sources/r \
  --extra-packages $packages
