#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies src/main/java less the paths of
# build/left-out.txt, and stubs/, to target/main-sources; puts the AARs' classes on the class path;
# makes the R classes and the resource apk with aapt; writes Robolectric's test_config.
set -euo pipefail
base=$1; target=$2
sources=$target/main-sources
rm -rf "$sources"; mkdir -p "$sources"
cp -r "$base/src/main/java/." "$base/stubs/." "$sources/"
while IFS= read -r path; do
  [ -n "$path" ] && rm -rf "${sources:?}/$path"
done < "$base/build/left-out.txt"
aars=$target/aar; classes=$target/classes; testclasses=$target/test-classes
mkdir -p "$classes" "$testclasses"
res=(-S "$base/src/main/res")
packages=(com.garlano.itunerlib com.garlano.coreprovider com.garlano.coreprovider.ads)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name/
  rm -rf "$dir"; unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  dest=$classes
  case $name in monitor|core-testing|junit) dest=$testclasses ;; esac
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    # Kotlin finds a library's top-level functions (e.g. billing-ktx, core-ktx) through its .kotlin_module
    if [ -f "$jar" ]; then unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$dest" 2>/dev/null || true; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    python3 "$base/build/fix_values.py" "$dir"res/values*/*.xml "$dir"res/layout*/*.xml
    res+=(-S "${dir}res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/main-sources" -F "$target/resources.ap_"
mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=radio.serbia
PROPS
