#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric (host/Start.kt), against the backend stand-in on
# 127.0.0.1:80 (start that first: java stubs/backend/src/backend/Backend.java). Commands come on stdin.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2 </dev/null
exec java -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" host.StartKt
