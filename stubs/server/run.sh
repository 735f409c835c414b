#!/bin/sh
# Backend stand-in: compiles stubs/server/src with the JDK and starts it. Usage: run.sh [port] [seed.json]
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${STANDIN_CLASSES:-${TMPDIR:-/tmp}/backend-standin-classes}
mkdir -p "$out"
javac -encoding UTF-8 -d "$out" "$here"/src/standin/*.java
exec java -cp "$out" standin.Server "${1:-8080}" "${2:-$here/seed.json}"
