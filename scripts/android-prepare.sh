#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the
# class path and links all resources with aapt (Debian's aapt + framework-res.apk).
# Usage: android-prepare.sh <project.build.directory>
set -euo pipefail
T=$1
FW=/usr/share/android-framework-res/framework-res.apk

res=() pkgs=()
for scope in main test; do
  classes="$T/classes"; [ "$scope" = test ] && classes="$T/aar-test-classes"
  mkdir -p "$classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ "$scope" = main ] || continue
    # play-services AARs are there for the classes the Drive client names; none of their
    # resources is shown, and their res/ needs play-services-base's
    case "$(basename "$d")" in com.google.android.gms.*) continue ;; esac
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    # a library whose R.txt is not empty has code that reads its own <package>.R
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  done
done

gen="$T/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$gen" --extra-packages "$extra" \
  -F "$T/ikeyholder.ap_"
