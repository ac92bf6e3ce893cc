#!/usr/bin/env bash
# Starts the stand-ins on this machine, in the background (earlier ones are stopped first):
#  - the portal web site and its RMS API: Portal.java on 127.0.0.1:8080
#  - the PACS (DCM4CHEE): Debian dcmtk's dcmqrscp, AE title DCM4CHEE, port 11112, storage in stubs/pacs/DCM4CHEE
# Logs go to stubs/pacs/.
cd "$(dirname "$0")" || exit 1
pkill -f 'dcmqrscp -c pacs' ; pkill -f 'java Portal.java'
mkdir -p pacs/DCM4CHEE
cat > pacs/dcmqrscp.cfg <<CFG
NetworkTCPPort = 11112
MaxPDUSize = 16384
MaxAssociations = 16
HostTable BEGIN
HostTable END
VendorTable BEGIN
VendorTable END
AETable BEGIN
DCM4CHEE $PWD/pacs/DCM4CHEE RW (200, 1024mb) ANY
AETable END
CFG
nohup dcmqrscp -c pacs/dcmqrscp.cfg > pacs/dcmqrscp.log 2>&1 &
nohup java Portal.java 8080 > pacs/portal.log 2>&1 &
for i in $(seq 100); do
	(echo > /dev/tcp/127.0.0.1/8080) 2> /dev/null && (echo > /dev/tcp/127.0.0.1/11112) 2> /dev/null && exit 0
	sleep 0.2
done
echo "the stand-ins did not start: see stubs/pacs/*.log" >&2
exit 1
