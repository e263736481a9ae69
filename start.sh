#!/usr/bin/env bash
# Starts YRP Employee under Robolectric (its host here) against the backend replacement in stubs/backend,
# prints the first screen and saves target/first-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
