#!/usr/bin/env bash
# Starts the app as its host would: builds, then runs the launcher activity under Robolectric with the
# backend stand-in (host/RemoteHost), reading remote-control commands from standard input (see README).
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
(cd "$app/.." && mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test \
  -Dmdep.outputFile=target/classpath.txt < /dev/null)
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "$app/target/test-classes:$app/target/classes:$(cat "$app/target/classpath.txt")" \
  com.evdetix.tego.androidtv.host.RemoteHost "$@"
