#!/usr/bin/env bash
# The two Android build steps Maven has no plugin for; called by exec-maven-plugin.
#
#   android-build.sh classes OUT_DIR AARS
#       Unpack classes.jar (and libs/*.jar) of every AAR into OUT_DIR (android-deps' target/classes).
#
#   android-build.sh resources SRC_MAIN TARGET FRAMEWORK_RES_APK AARS
#       Compile the app's res/ plus every AAR's res/ with Debian's aapt (v1) against API 29
#       framework-res.apk. Writes
#         TARGET/generated-sources/r/**/R.java  R for the app package and for every library
#                                                package (AAR classes.jar has no R classes)
#         TARGET/resources.ap_                   resource APK Robolectric loads (binary mode)
#         TARGET/R.txt                           symbol list, for reference
#
# AARS: ':'-separated .aar paths in pom order; earlier = higher aapt overlay priority.
# Set ANDROID_BUILD_VERBOSE=1 to see the aapt command line.
set -euo pipefail

die() { echo "android-build.sh: $*" >&2; exit 1; }
log() { [ -n "${ANDROID_BUILD_VERBOSE:-}" ] && echo "[android-build] $*" >&2 || true; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

cmd_classes() {
  local out=$1 aars=${2:-} aar n=0
  mkdir -p "$out"
  IFS=: read -r -a list <<< "$aars"
  for aar in "${list[@]}"; do
    [ -n "$aar" ] || continue
    unzip -qo "$aar" classes.jar -d "$out/.tmp" 2>/dev/null || { log "no classes.jar in $aar"; continue; }
    unzip -qo "$out/.tmp/classes.jar" -d "$out"
    rm -rf "$out/.tmp"
    # jars bundled inside the AAR
    if unzip -l "$aar" 'libs/*.jar' >/dev/null 2>&1; then
      unzip -qo "$aar" 'libs/*.jar' -d "$out/.tmp"
      for j in "$out"/.tmp/libs/*.jar; do unzip -qo "$j" -d "$out"; done
      rm -rf "$out/.tmp"
    fi
    n=$((n + 1))
  done
  rm -f "$out/META-INF/MANIFEST.MF"
  log "unpacked classes of $n AARs into $out"
}

# AAR res/ is written for aapt2. Rewrite the few constructs aapt v1 rejects (same meaning):
#  - <id name="x"/> (aapt2 shorthand; lifecycle, savedstate)  -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/> inside a styleable (constraintlayout re-declares
#    framework attrs' formats; aapt v1: 'Attribute "android:x" has already been defined')
#                                                             -> <attr name="android:x"/>
#  - <dimen name="x">30%</dimen> (material 1.6; aapt v1: 'Fraction types not allowed')
#                                      -> <item name="x" type="dimen" format="fraction">30%</item>
#  - forward id references ="@id/x" before x is declared (aapt2 allows; aapt v1: 'No resource
#    found that matches the given name') in layout/menu/xml/navigation files -> ="@+id/x"
#  - res/*-v30.. dirs (API > 29): they reference framework resources newer than
#    framework-res.apk (@android:color/system_neutral1_1000 ...) and are dropped; on Robolectric
#    SDK 35 the base/-v29 variants are used instead, as on an API 29 device.
aapt1_compat() {
  local res=$1 dir api
  for dir in "$res"/*-v[0-9]*; do
    [ -d "$dir" ] || continue
    api=${dir##*-v}
    if [[ $api =~ ^[0-9]+$ ]] && [ "$api" -gt "${ANDROID_FRAMEWORK_API:-29}" ]; then
      log "dropping ${dir#$res/} (API $api > ${ANDROID_FRAMEWORK_API:-29})"; rm -rf "$dir"
    fi
  done
  find "$res" -path '*/values*/*.xml' -print0 | xargs -0r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$res" -name '*.xml' -not -path '*/values*/*' -print0 | xargs -0r sed -i -e 's#="@id/#="@+id/#g'
}

cmd_resources() {
  local src=$1 target=$2 framework=$3 aars=${4:-}
  local aapt=${AAPT:-aapt}
  local manifest=$src/AndroidManifest.xml
  local stage=$target/android-res gen=$target/generated-sources/r
  command -v "$aapt" >/dev/null || die "$aapt not found (apt-get install aapt android-framework-res)"
  [ -f "$framework" ] || die "$framework not found (apt-get install android-framework-res)"
  [ -f "$manifest" ] || die "no $manifest"

  rm -rf "$stage" "$gen"
  mkdir -p "$stage/libs" "$gen"
  local app_pkg; app_pkg=$(manifest_package "$manifest")

  # --- library res dirs and packages, in overlay order
  local -a res_args=() packages=()
  local aar d pkg
  IFS=: read -r -a list <<< "$aars"
  for aar in "${list[@]}"; do
    [ -n "$aar" ] || continue
    d=$stage/libs/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" 'res/*' AndroidManifest.xml R.txt -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt1_compat "$d/res"
      res_args+=(-S "$d/res")
    fi
    # a library whose R.txt lists symbols has code that references <its package>.R
    if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
      pkg=$(manifest_package "$d/AndroidManifest.xml")
      if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then
        [[ " ${packages[*]-} " != *" $pkg "* ]] && packages+=("$pkg")
        cat "$d/R.txt" >> "$stage/R-$pkg.txt"
      fi
    fi
  done

  # --- app res. aapt v1 has no "navigation" resource type (aapt2 only): stage res/ with
  # res/navigation*/ moved to res/xml*/ and @navigation/ rewritten to @xml/. NavInflater only
  # calls Resources.getXml(id), so the graph inflates the same; R.navigation is re-added below.
  cp -r "$src/res" "$stage/app"
  local -a nav_graphs=()
  local nd xd f
  for nd in "$stage"/app/navigation*; do
    [ -d "$nd" ] || continue
    xd=$stage/app/xml${nd##*/navigation}
    mkdir -p "$xd"
    for f in "$nd"/*.xml; do
      [ -e "$xd/${f##*/}" ] && die "res/xml and res/navigation both have ${f##*/}"
      nav_graphs+=("$(basename "$f" .xml)")
      mv "$f" "$xd/"
    done
    rmdir "$nd"
  done
  grep -rlZ '@navigation/' "$stage/app" | xargs -0r sed -i 's#@navigation/#@xml/#g' || true
  aapt1_compat "$stage/app"

  local -a cmd=("$aapt" package -f -m
    --auto-add-overlay
    -M "$manifest"
    -S "$stage/app" "${res_args[@]}"
    -I "$framework"
    -J "$gen"
    -F "$target/resources.ap_"
    --output-text-symbols "$target")
  # a second package that gets the app's whole R (same ids), e.g. the old application id
  [ -n "${AAPT_EXTRA_PACKAGES:-}" ] && cmd+=(--extra-packages "$AAPT_EXTRA_PACKAGES")
  [ -d "$src/assets" ] && cmd+=(-A "$src/assets")
  log "${cmd[*]}"
  "${cmd[@]}" || die "aapt failed; command: ${cmd[*]}"

  # --- R classes for library packages: only the symbols each AAR's R.txt lists, with the ids
  # aapt gave them in the app (what AGP does). 'aapt --extra-packages' would instead copy the
  # full R into every package: ~2 MB of source per package, ~10x more to compile.
  for pkg in "${packages[@]}"; do
    mkdir -p "$gen/${pkg//.//}"
    awk -v pkg="$pkg" -f "$(dirname "$0")/r-from-symbols.awk" "$target/R.txt" "$stage/R-$pkg.txt" \
      > "$gen/${pkg//.//}/R.java" || die "R generation failed for $pkg"
  done

  # --- give the app's R a 'navigation' class again (same ids as R.xml.<graph>)
  if [ ${#nav_graphs[@]} -gt 0 ]; then
    local r_java=$gen/${app_pkg//.//}/R.java body="" g line
    for g in $(printf '%s\n' "${nav_graphs[@]}" | sort -u); do
      line=$(awk '/public static final class xml /{x=1} x && /public static final int '"$g"'=/{print; exit}' "$r_java")
      [ -n "$line" ] || die "no R.xml.$g in $r_java"
      body+="$line"$'\n'
    done
    awk -v body="$body" '{ l[NR] = $0 }
      END { for (i = NR; i > 0; i--) if (l[i] ~ /^}/) { last = i; break }
            for (i = 1; i <= NR; i++) {
              if (i == last) printf "    public static final class navigation {\n%s    }\n", body
              print l[i] } }' "$r_java" > "$r_java.tmp"
    mv "$r_java.tmp" "$r_java"
  fi
  log "R for $app_pkg + ${#packages[@]} library packages; $((${#res_args[@]} / 2)) library res dirs"
}

case "${1:-}" in
  classes) shift; cmd_classes "$@" ;;
  resources) shift; cmd_resources "$@" ;;
  *) die "usage: $0 classes OUT_DIR AARS | resources SRC_MAIN TARGET FRAMEWORK_RES_APK AARS" ;;
esac
