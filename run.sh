#!/bin/bash
# Starts the game in the MicroEmulator window (240x320 "large" device): the MIDlet HG from
# target/hg.jar, with the application properties of target/hg.jad.
# Needs a display; without one: Xvfb :99 & DISPLAY=:99 ./run.sh
set -e
cd "$(dirname "$0")"
MVN="mvn -q -B -Dstyle.color=never"
[ -f target/hg.jad ] && [ -f target/hg.jar ] || $MVN -DskipTests package
[ -s target/emu.cp ] || $MVN dependency:build-classpath -Dmdep.outputFile=target/emu.cp -Dmdep.includeScope=test

# The ad server stand-in (stubs/AdServer.java) on the port that hg-ad-server-url names.
port=$(sed -n 's|^hg-ad-server-url: http://127.0.0.1:\([0-9]*\).*|\1|p' target/hg.jad)
java -cp target/classes AdServer "$port" & AD_PID=$!
trap 'kill $AD_PID' EXIT

# target/hg.jar is also on the emulator's own class path: MicroEmulator's MIDlet class loader
# leaves every javax.* class to its parent, so the javax.wireless.messaging stand-ins (and the
# org.microemu.cldc.sms.Connection that Connector looks up) must be found there.
java -cp "$(cat target/emu.cp):target/hg.jar" org.microemu.app.Main \
  --device org/microemu/device/large/device.xml HG --propertiesjad target/hg.jad
