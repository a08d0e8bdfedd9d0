#!/usr/bin/env python3
"""Runs Debian's aapt on the app's resources together with those of the AAR packages, so that R.java
holds the app's ids and the R classes of the libraries (androidx, Facebook, Play services, ...).

usage: aapt.py AAR_DIR WORK_DIR GEN_DIR APK
Debian's aapt (Android 10) predates two forms that newer AARs use: <id name=".."/> in values (written
here as <item type="id" .../>) and API 30+ resources (left out, with the android:lStar attribute)."""
import os, re, shutil, subprocess, sys, zipfile

aar_dir, work, gen, apk = sys.argv[1:5]
shutil.rmtree(work, ignore_errors=True)
res_dirs, packages = [], []
for name in sorted(os.listdir(aar_dir)):
    if not name.endswith('.aar'):
        continue
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        manifest = aar.read('AndroidManifest.xml').decode('utf-8')
        entries = [e for e in aar.namelist() if e.startswith('res/') and not e.endswith('/')]
        out = os.path.join(work, name[:-4])
        for entry in entries:
            folder = entry.split('/')[1]
            level = re.search(r'-v(\d+)', folder)
            if level and int(level.group(1)) > 29:
                continue
            data = aar.read(entry)
            if entry.endswith('.xml'):
                text = data.decode('utf-8')
                text = re.sub(r'<attr name="android:lStar"\s*/>', '', text)
                text = re.sub(r'<id name=("[^"]+")\s*/>', r'<item type="id" name=\1/>', text)
                data = text.encode('utf-8')
            target = os.path.join(out, entry)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, 'wb') as f:
                f.write(data)
    if os.path.isdir(os.path.join(out, 'res')):
        res_dirs += ['-S', os.path.join(out, 'res')]
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '-J', gen, '-M', 'src/main/AndroidManifest.xml',
       '-S', 'src/main/res'] + res_dirs + ['--auto-add-overlay', '-A', 'src/main/assets',
       '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk,
       '--extra-packages', ':'.join(packages)]
sys.exit(subprocess.call(cmd))
