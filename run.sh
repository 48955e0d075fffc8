#!/bin/sh
# Starts one of the programs: ./run.sh MAIN_CLASS [ARGS...] (see README.md)
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java --add-opens java.desktop/java.awt=ALL-UNNAMED -cp "target/classes:$(cat target/classpath.txt)" "$@"
