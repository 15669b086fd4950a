#!/usr/bin/env bash
# Builds the PKCS#11 native bridge (stubs/native/pkcs11-bridge) into <build dir, default target>/native/libsbbjni<32|64>.so,
# the library name ObnoRix.Base.JNI gives for Linux; callers load it with JNI.initialize(<that file>).
# Usage: bash build/pkcs11-bridge.sh [build dir]
# Needs gcc, a JDK (JAVA_HOME, else the one javac belongs to) and the PKCS#11 header of Debian's libp11-kit-dev.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
out="${1:-target}/native"
mkdir -p "$out/jni"
# the JNI prototypes, straight from the native declarations
"$JAVA_HOME/bin/javac" -Xlint:none -nowarn -XDsuppressNotes -h "$out/jni" -d "$out/jni" src/main/java/ObnoRix/Base/JNI.java
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -I"$out/jni" \
  $(pkg-config --cflags p11-kit-1) -o "$out/libsbbjni$(getconf LONG_BIT).so" \
  stubs/native/pkcs11-bridge/pkcs11_bridge.c -ldl -lpthread
