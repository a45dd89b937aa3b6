#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has put every
# AAR into target/aar-files/<scope>/.
#
#   android-prep.sh <basedir> <target-dir>
#
# 1. unpacks each AAR into target/aar/<scope>/<groupId.artifactId-version>/;
#    its classes.jar (and libs/*.jar) go to target/classes (compile scope: javac and tests see
#    them) or target/test-classes (test scope, e.g. androidx.test:monitor);
# 2. stages src/main/java minus the files listed in build/excluded-sources.txt into
#    target/staged-src (javac compiles only that tree, so an excluded class is simply missing);
# 3. runs Debian's aapt over the app's res/ plus every AAR's res/: writes R.java for the app
#    package and for every AAR package (--extra-packages) into target/generated-sources/aapt, and
#    the compiled resource table (resources.arsc + binary manifest) as target/resources.ap_,
#    which Robolectric loads in binary resources mode (test_config.properties).
# Environment: AAPT (default aapt), ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk).
set -euo pipefail

basedir=$1
target=$2
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
appres=$basedir/src/main/res
appassets=$basedir/src/main/assets
srcdir=$basedir/src/main/java
excludes=$basedir/build/excluded-sources.txt

aarfiles=$target/aar-files
aardir=$target/aar
gen=$target/generated-sources/aapt
staged=$target/staged-src

die() { echo "android-prep: $*" >&2; exit 1; }
command -v "$aapt" >/dev/null || die "'$aapt' not found (apt-get install aapt android-framework-res)"
command -v unzip >/dev/null || die "unzip not found (apt-get install unzip)"
[ -f "$framework" ] || die "$framework not found (apt-get install android-framework-res)"
[ -f "$manifest" ] || die "no $manifest"

# ---------------------------------------------------------------- 1. AARs
rm -rf "$aardir"
mkdir -p "$aardir" "$target/classes" "$target/test-classes"
resdirs=()
packages=()
for scopedir in "$aarfiles"/*/; do
  [ -d "$scopedir" ] || continue
  scope=$(basename "$scopedir")
  case $scope in
    test) classes=$target/test-classes ;;
    *) classes=$target/classes ;;
  esac
  for aar in "$scopedir"*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dest=$aardir/$scope/$name
    mkdir -p "$dest"
    unzip -qo "$aar" -d "$dest"
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ "$scope" = test ] && continue
    pkg=$(tr '\n' ' ' < "$dest/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    # An R class is needed only by a library whose R.txt lists symbols (an empty R.txt: no R use).
    if [ -n "$pkg" ] && { [ ! -f "$dest/R.txt" ] || [ -s "$dest/R.txt" ]; } \
       && [[ " ${packages[*]-} " != *" $pkg "* ]]; then
      packages+=("$pkg")
    fi
    if [ -d "$dest/res" ] && [ -n "$(ls -A "$dest/res")" ]; then
      resdirs+=(-S "$dest/res")
    fi
  done
done

# ---------------------------------------------------------------- 2. sources minus exclude list
# One path per line, relative to src/main/java (a leading src/main/java/ is accepted);
# a line ending in / excludes a whole directory; # starts a comment.
mkdir -p "$target/prep"
(cd "$srcdir" && find . -name '*.java' -type f | sed 's|^\./||' | LC_ALL=C sort) > "$target/prep/all-sources.txt"
if [ -f "$excludes" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e 's/^[[:space:]]*//' -e 's|^src/main/java/||' -e '/^$/d' "$excludes" \
    | LC_ALL=C sort -u > "$target/prep/excluded.txt"
else
  : > "$target/prep/excluded.txt"
fi
awk 'FILENAME == ARGV[1] { if ($0 ~ /\/$/) dirs[$0]=1; else files[$0]=1; next }
     { if ($0 in files) next; for (d in dirs) if (index($0, d) == 1) next; print }' \
  "$target/prep/excluded.txt" "$target/prep/all-sources.txt" > "$target/prep/included-sources.txt"
while read -r line; do
  case $line in
    */) [ -d "$srcdir/$line" ] || echo "android-prep: warning: excluded directory not found: $line" >&2 ;;
    *) [ -f "$srcdir/$line" ] || echo "android-prep: warning: excluded file not found: $line" >&2 ;;
  esac
done < "$target/prep/excluded.txt"
rm -rf "$staged"
mkdir -p "$staged"
# tar keeps modification times, so the compiler plugin's stale-source check still works.
tar -C "$srcdir" -cf - -T "$target/prep/included-sources.txt" | tar -C "$staged" -xf -
[ -n "${QUIET_PREP:-}" ] || echo "android-prep: $(wc -l < "$target/prep/included-sources.txt") of $(wc -l < "$target/prep/all-sources.txt") sources staged ($(wc -l < "$target/prep/excluded.txt") exclude entries)"

# ---------------------------------------------------------------- 3. aapt
extra=$(IFS=:; echo "${packages[*]-}")
extra_args=()
[ -n "$extra" ] && extra_args=(--extra-packages "$extra")
assets=()
[ -d "$appassets" ] && assets=(-A "$appassets")
rm -rf "$target/prep/r"
mkdir -p "$target/prep/r"
aapt_cmd=("$aapt" package -f -m --auto-add-overlay --no-crunch
  -M "$manifest"
  -I "$framework"
  -S "$appres" "${resdirs[@]}"
  "${assets[@]}"
  -J "$target/prep/r"
  "${extra_args[@]}"
  -F "$target/resources.ap_")
printf '%q ' "${aapt_cmd[@]}" > "$target/prep/aapt-command.txt"; echo >> "$target/prep/aapt-command.txt"
"${aapt_cmd[@]}" || die "aapt failed; command in $target/prep/aapt-command.txt"
# Copy R.java files only when changed, so an unchanged resource set does not force a recompile.
mkdir -p "$gen"
(cd "$target/prep/r" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$target/prep/r/$f" "$gen/$f"; then
    mkdir -p "$(dirname "$gen/$f")"
    cp "$target/prep/r/$f" "$gen/$f"
  fi
done
# Drop R.java files of packages that are gone (a library was removed).
(cd "$gen" && find . -name '*.java') | while read -r f; do
  [ -f "$target/prep/r/$f" ] || rm -f "$gen/$f"
done
[ -n "${QUIET_PREP:-}" ] || echo "android-prep: R.java for $(echo "$extra" | tr ':' '\n' | wc -l) library packages + app; resources in $target/resources.ap_"
