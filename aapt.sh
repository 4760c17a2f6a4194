#!/usr/bin/env bash
# Called by the pom in generate-sources. AARs copied to $1 by maven-dependency-plugin: each is
# unpacked there, its classes go to the class output folder $2, and Debian's aapt links the app's
# res with every library's res, writing R (app and library packages) to $3 and the resource
# package $4 that Robolectric reads.
set -e
aars=$1 classes=$2 rdir=$3 apk=$4 base=$(pwd)
mkdir -p "$classes" "$rdir"
cd "$aars"
for a in *.aar; do
  mkdir -p "${a%.aar}"
  (cd "${a%.aar}" && jar xf "../$a" classes.jar res AndroidManifest.xml)
done
# Debian's aapt knows <item type="id"> but not the newer <id> tag
sed -i 's/<id name=/<item type="id" name=/' */res/values/values.xml
(cd "$classes" && for j in "$aars"/*/classes.jar; do jar xf "$j"; done && rm -rf META-INF)
aapt package -f -m --auto-add-overlay -J "$rdir" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $(for d in */res; do echo "-S $d"; done) -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$apk" \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | sort -u | paste -sd:)"
# aapt writes Manifest.java for the declared permissions: com.landavio.Manifest is given in src/main/java
find "$rdir" -name Manifest.java -delete
