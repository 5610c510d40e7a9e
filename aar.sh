#!/bin/bash
# Run by Maven in generate-sources: aar.sh <target dir> <AndroidManifest.xml> <res dir>
# Maven resolves AARs but puts none on a class path. dependency:copy-dependencies left them in
# <target>/aar/main (compile+runtime) and <target>/aar/all (incl. test scope). This script
#  - unpacks each AAR; its classes.jar (+ libs/*.jar) goes into target/classes, or target/test-classes
#    for a test-only AAR (androidx.test:monitor from Robolectric);
#  - runs aapt once over the app's res and every main AAR's res (app first = highest priority), which
#    writes R.java for the app and for each library package (--extra-packages) with one set of IDs,
#    and target/resources.ap_ (resources.arsc + binary manifest) that Robolectric loads.
set -euo pipefail
T=$1 MANIFEST=$2 RES=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: run prep.sh" >&2; exit 1; }
# up to date? (nothing newer than the last resources.ap_)
if [ -f "$T/resources.ap_" ] && [ -z "$(find "$MANIFEST" "$RES" "$T/aar/main" "$T/aar/all" "$0" \
      -newer "$T/resources.ap_" -print -quit)" ]; then exit 0; fi
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
S=() PKGS=()
for f in "$T"/aar/all/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/x/$n"
  unzip -q -o "$f" -d "$d"
  if [ -f "$T/aar/main/$n.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  [ -f "$T/aar/main/$n.aar" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # what aapt2 accepts and aapt v1 rejects: <id name=".."/>, a format on android: attrs in
  # styleables, forward "@id/x" references in layouts
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$d/res" ! -path '*/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  S+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S "$RES" "${S[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the app keeps its own mcn/ssgdfm/com/Manifest.java: aapt's copy must not be compiled beside it
find "$T/generated-sources/r" -name Manifest.java -delete
