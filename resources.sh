#!/bin/bash
# Unpacks the AARs that Maven resolved (listed by pom.xml in target/aars-*.txt), puts their classes
# on the class path, and runs Debian's aapt once over the app's and their resources: it writes every
# R.java and the resources APK (with the assets) that Robolectric loads.
set -e
framework=$1
out=target/aars
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=(-S src/main/res)
packages=()
IFS=: read -ra main < target/aars-main.txt || true
IFS=: read -ra all < target/aars-test.txt || true
for aar in "${all[@]}"; do
	dir=$out/$(basename "$aar" .aar)
	unzip -qo "$aar" -d "$dir"
	classes=target/test-classes
	[[ " ${main[*]} " == *" $aar "* ]] && classes=target/classes
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
	if [ -d "$dir/res" ]; then
		# aapt v1 doesn't know <id name="x"/>.
		find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
		res+=(-S "$dir/res")
	fi
	[ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
	-I "$framework" -J target/generated-sources/r --extra-packages "$extra" -F target/app.ap_
