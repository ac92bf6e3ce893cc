#!/usr/bin/env bash
# Stand-in for dcm4che's getscu.bat (not dcm4che). JalsaLia_DownLoader runs it as
#   getscu.bat -c AE@host:port -L SERIES -m 0020000E=<series uid> --directory <folder>
# It hands on to Debian dcmtk's getscu, getting the series from the PACS stand-in on this machine
# (127.0.0.1 at the given port) into the folder, and prints the dcm4che-style lines that JalsaLia_DownLoader reads.
target=$2
mkdir -p "$8"
getscu -v -S -aec "${target%%@*}" -k QueryRetrieveLevel=SERIES -k StudyInstanceUID= -k "0020,000E=${6#0020000E=}" -od "$8" 127.0.0.1 "${target##*:}" 2>&1 | while IFS= read -r line; do
	echo "$line"
	case $line in
	*"Received C-STORE Request"*) echo "PresentationContext[id: $((++n))]" ;;
	*"Sending C-STORE Response"*) echo "DEBUG - Command: C-STORE-RSP" ;;
	esac
done
