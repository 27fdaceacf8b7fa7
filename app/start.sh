#!/usr/bin/env bash
# Starts the app as its host would: builds, then runs the launcher activity under Robolectric with the
# backend stand-in (host/RemoteHost), reading remote-control commands from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt < /dev/null
cd app
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.evdetix.tego.androidtv.host.RemoteHost "$@"
