<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Bienvenue</title>
<style>
body { margin: 0; padding: 16px; font-family: sans-serif; background: #FFFFFF; color: #212121; text-align: center; }
a.choice { display: block; margin: 16px auto; padding: 16px; max-width: 400px; border-radius: 6px; color: #FFFFFF; text-decoration: none; font-size: 18px; }
#choice1 { background: #C8102E; }
#choice2 { background: #1E88C8; }
</style>
</head>
<body>
<h2>Bienvenue sur bdBuzz</h2>
<p>Comment souhaitez-vous utiliser l'application ?</p>
<!-- bdbuzz://1 : gestion de collection activée ; bdbuzz://2 : lecture numérique seule -->
<a class="choice" id="choice1" href="bdbuzz://1">Je gère ma collection de BD papier et numériques</a>
<a class="choice" id="choice2" href="bdbuzz://2">Je lis uniquement des BD numériques</a>
<p>Vous pourrez changer ce choix à tout moment dans les options.</p>
</body>
</html>
