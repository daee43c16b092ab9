#!/usr/bin/env bash
# Installs what a fresh machine lacks for the build: Debian's aapt (makes R and the resource
# table) and android-framework-res (the framework it links against), and unzip.
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip
fi
