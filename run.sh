#!/bin/bash
# Starts Mass Image Downloader with the system's chromedriver (Debian's chromium-driver).
cd "$(dirname "$0")"
ln -sf /usr/bin/chromedriver chromedriver.exe
PATH="$PWD:$PATH" exec mvn -B -q compile exec:java
