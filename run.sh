#!/usr/bin/env bash
# Starts the app under Robolectric against the backend stand-in (stubs/server), from its launcher
# activity. Usage: ./run.sh [in-app URL] [steps]   e.g. ./run.sh /login/phone "type:2025550101;tap:CONTINUE_;type:1234;wait:2"
# Steps, separated by ';': type:<text>, tap:<text>, back, wait:<seconds>. Screens go to target/screens.
cd "$(dirname "$0")"
exec mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dapp.url="${1:-}" -Dapp.steps="${2:-}"
