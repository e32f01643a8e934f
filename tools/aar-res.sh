#!/usr/bin/env bash
# AARs and Android resources for a Maven build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote the
# resolved AARs to target/aar/app.list (runtime scope) and target/aar/test.list (all).
#  - unpacks every AAR into target/aar/x/<artifactId-version>/
#  - classes.jar (+ libs/*.jar) of app AARs -> target/classes (compile and test class path),
#    of test-only AARs (androidx.test:monitor, ...) -> target/test-classes
#  - aapt (Debian's, v1) over src/main/res + each app AAR's res/ (first -S wins, so the
#    app overrides libraries) -> target/generated-sources/r (R.java for the app and one
#    per library package) and target/app-resources.ap_ (resources.arsc, compiled res/,
#    assets, binary manifest)
#  - target/test-classes/com/android/tools/test_config.properties, which Robolectric reads
# Usage: aar-res.sh <src/main dir> <target dir>
# Needs: apt-get install -y aapt android-framework-res (and unzip, perl)
set -euo pipefail

MAIN=$(cd "${1:?src/main dir}" && pwd)
BUILD=${2:?target dir}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aar-res.sh: aapt not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aar-res.sh: $FRAMEWORK not found (apt-get install -y android-framework-res)" >&2; exit 1; }

mkdir -p "$BUILD/aar"
BUILD=$(cd "$BUILD" && pwd)
X=$BUILD/aar/x
rm -rf "$X" "$BUILD/generated-sources/r"
mkdir -p "$X" "$BUILD/classes" "$BUILD/test-classes" "$BUILD/generated-sources/r"

# API level (29 for Debian's 10.0.0) and attribute names of the framework aapt links against
FRAMEWORK_API=$(aapt dump badging "$FRAMEWORK" | sed -n "s/.*versionCode='\([0-9]*\)'.*/\1/p")
export FW_ATTRS=$BUILD/aar/framework-attrs.txt
aapt dump resources "$FRAMEWORK" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$FW_ATTRS"

# library resources are written for aapt2; make them acceptable to aapt 1 (-> fix_res)
fix_res() { # <res dir>
  local d
  # 1. folders for platforms newer than framework-res.apk (values-v31, color-v31, values-v34)
  #    name framework resources aapt cannot see: drop them (Robolectric then uses the base ones)
  for d in "$1"/*; do
    if [[ $(basename "$d") =~ -v([0-9]+)(-|$) ]] && (( BASH_REMATCH[1] > FRAMEWORK_API )); then
      rm -rf "$d"
    fi
  done
  # 2. <id name="x"/> -> <item type="id" name="x"/>
  # 3. format= on a framework attribute in a declare-styleable ("already been defined")
  # 4. a fraction in <dimen>30%</dimen> ("Fraction types not allowed")
  # 5. a declare-styleable entry for a framework attribute newer than framework-res.apk
  #    (android:lStar, androidx.core >= 1.7): declare a local attribute android_lStar instead,
  #    which keeps the field R.styleable.ColorStateListItem_android_lStar the library uses
  find "$1" -path '*/values*' -name '*.xml' -exec perl -pi -e '
    BEGIN { open my $h, "<", $ENV{FW_ATTRS} or die; %known = map { chomp; ($_ => 1) } <$h>; }
    s{<id(\s+name="[^"]*"\s*)/>}{<item type="id"$1/>}g;
    s{<id(\s+name="[^"]*"\s*)>\s*</id>}{<item type="id"$1/>}g;
    s{(<attr\b[^>]*>)}{ my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t }ge;
    s{<dimen(\s+name="[^"]*")\s*>([^<]*%)</dimen>}{<item$1 type="dimen" format="fraction">$2</item>}g;
    s{<attr\s+name="android:(\w+)"\s*/>}{ $known{$1} ? $& : qq{<attr name="android_$1" format="reference|string|integer|float|boolean|color|dimension|fraction"/>} }ge;
  ' {} +
  # 6. <macro name="m">value</macro> (material >= 1.7): inline every @macro/m, drop the macros
  if grep -rqs '<macro ' "$1"; then
    perl -MFile::Find -e '
      my ($dir) = @ARGV; my (%m, @files);
      find(sub { push @files, $File::Find::name if /\.xml$/ }, $dir);
      for my $f (@files) { open my $h, "<", $f or die; local $/; my $t = <$h>;
        $m{$1} = $2 while $t =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs; }
      for my $f (@files) { open my $h, "<", $f or die; local $/; my $t = <$h>; close $h; my $o = $t;
        $t =~ s{^[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>[ \t]*\n?}{}gms;
        for (1 .. 5) { last unless $t =~ s{\@macro/([\w.]+)}{ exists $m{$1} ? $m{$1} : die "$f: unknown macro $1\n" }ge; }
        if ($t ne $o) { open my $w, ">", $f or die; print $w $t; close $w; } }
    ' "$1"
  fi
  # 7. @id/x used above the @+id/x that declares it (forward reference in a layout)
  find "$1" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
}

# build-classpath writes one line, entries separated by ':'
read_list() { if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi; }
mapfile -t APP_AARS < <(read_list "$BUILD/aar/app.list")
mapfile -t ALL_AARS < <(read_list "$BUILD/aar/test.list")

res_args=(-S "$MAIN/res")
packages=()

unpack() { # <aar> <classes dir> <merge resources: yes|no>
  local aar=$1 dest=$2 merge=$3 dir pkg jar
  dir=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  [ "$merge" = yes ] || return 0
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fix_res "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  # a library with resource symbols (R.txt) gets its own R class, e.g. androidx.appcompat.R
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
  fi
}

for aar in "${APP_AARS[@]}"; do unpack "$aar" "$BUILD/classes" yes; done
for aar in "${ALL_AARS[@]}"; do
  case " ${APP_AARS[*]} " in *" $aar "*) continue ;; esac
  unpack "$aar" "$BUILD/test-classes" no
done

# a stand-in in stubs/ replaces a library class of the same name (play-services-base brings the real
# Google sign-in classes): drop the unpacked copy so the compiled stand-in is the only one
if [ -d "$MAIN/../../stubs" ]; then
  while IFS= read -r f; do
    rm -f "$BUILD/classes/${f%.java}.class" "$BUILD/classes/${f%.java}"\$*.class
  done < <(cd "$MAIN/../../stubs" && find . -name '*.java')
fi

assets=()
if [ -d "$MAIN/assets" ]; then assets=(-A "$MAIN/assets"); fi
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi

set -x
aapt package -f -m --auto-add-overlay \
  -M "$MAIN/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" "${assets[@]}" "${extra[@]}" \
  -J "$BUILD/generated-sources/r" \
  -F "$BUILD/app-resources.ap_"
{ set +x; } 2>/dev/null

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAIN/AndroidManifest.xml" | head -n 1)
mkdir -p "$BUILD/test-classes/com/android/tools"
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$BUILD/app-resources.ap_
android_custom_package=$app_pkg
EOF
echo "aar-res.sh: ${#APP_AARS[@]} app AARs, ${#packages[@]} library R classes, $((${#ALL_AARS[@]} - ${#APP_AARS[@]})) test-only AARs"
