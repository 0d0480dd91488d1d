#!/usr/bin/env bash
# The start: launches MainActivity the way Android does, hosted by Robolectric, against the
# stubs/ auth server on 127.0.0.1:8080 (the app's AUTH_BASE_URL). It prints the texts of the
# first screen and saves a screenshot to target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
python3 stubs/auth_server.py --port 8080 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
