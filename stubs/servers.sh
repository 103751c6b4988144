#!/usr/bin/env bash
# Runs a command beside this machine's servers: prosody with stubs/prosody.cfg.lua (a fresh data folder each run)
# and, when BACKEND_PORT is set, the backend stand-in as a process on that port. Stops both afterwards.
set -u
cd "$(dirname "$0")/.."
export PROSODY_DIR=$(mktemp -d)
prosody --config stubs/prosody.cfg.lua -F > "$PROSODY_DIR/log" 2>&1 &
pids=$!
trap 'kill $pids 2>/dev/null; rm -rf "$PROSODY_DIR"' EXIT
if [ -n "${BACKEND_PORT:-}" ]; then
  mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt || exit 1
  java -cp "target/test-classes:target/classes:$(cat target/cp.txt)" stubs.backend.Backend "$BACKEND_PORT" &
  pids="$pids $!"
fi
for i in $(seq 100); do
  (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null && { [ -z "${BACKEND_PORT:-}" ] || (echo > /dev/tcp/127.0.0.1/$BACKEND_PORT) 2>/dev/null; } && break
  sleep 0.2
done
"$@"
