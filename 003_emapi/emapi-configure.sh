#!/bin/sh
# Runs the EM/API configure tool (EMAPIConfigure) with this module's classpath, passing on its
# arguments. Build first (see README); the tool edits $EMAPI_DIR/communication.xml.
DIR=$(cd "$(dirname "$0")" && pwd)
exec java -cp "$DIR/target/classes:$DIR/target/lib/*" com.zaldetra.ctmem.emapi.helpers.EMAPIConfigure "$@"
