#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources (see pom.xml).
#  1. unpacks every AAR copied by maven-dependency-plugin (target/aar/{main,test}/<g>.<a>.aar) and puts
#     the classes of its classes.jar and libs/*.jar
#     into target/classes (compile-scope AARs) or target/test-classes (test-scope AARs);
#  2. runs aapt once: R.java for the app package and every AAR package (--extra-packages),
#     and the compiled resource table + assets (resources.ap_) that Robolectric loads.
set -euo pipefail
BASEDIR="$1"; TARGET="$2"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }

extract() { # $1 = zip/jar/aar, $2 = dest dir (uses the JDK's jar tool, so no unzip package needed)
  mkdir -p "$2"; (cd "$2" && jar xf "$1")
}

RES_ARGS=(-S "$BASEDIR/src/main/res")
ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS+=(-A "$BASEDIR/src/main/assets")
PKGS=()
for kind in main test; do
  dest="$TARGET/classes"; [ "$kind" = test ] && dest="$TARGET/test-classes"
  for f in "$TARGET/aar/$kind"/*.aar; do
    [ -f "$f" ] || continue
    aar="${f%.aar}"                      # unpack target/aar/main/g.a.aar -> target/aar/main/g.a/
    rm -rf "$aar"; extract "$f" "$aar"
    [ -f "$aar/classes.jar" ] && extract "$aar/classes.jar" "$dest"
    for j in "$aar"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$dest"; done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      # aapt1 does not know aapt2's <id name="x"/> shorthand (androidx lifecycle/savedstate use it)
      find "$aar/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      name=$(basename "$aar")
      # AAPT_SKIP_RES: AARs whose res/ would clash with a newer copy of the same resources
      # (com.android.support.support-compat vs androidx.core.core); their R class is still generated
      case " ${AAPT_SKIP_RES:-} " in *" $name "*) echo "android-res.sh: not merging res of $name";; *) RES_ARGS+=(-S "$aar/res");; esac
    fi
    # an R class is needed for every AAR that has resources or a non-empty R.txt (its classes.jar refers
    # to <package>.R, e.g. org.apache.cordova.R, androidx.customview.R), as Gradle would generate
    if [ -s "$aar/R.txt" ] || { [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; }; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && PKGS+=("$pkg")
    fi
    [ -d "$aar/assets" ] && ASSET_ARGS+=(-A "$aar/assets")
  done
done

GEN="$TARGET/generated-sources/r"; OUT="$TARGET/robolectric"
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT"
EXTRA=()
if [ ${#PKGS[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)")
fi
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" "${EXTRA[@]}" \
  -F "$OUT/resources.ap_"
